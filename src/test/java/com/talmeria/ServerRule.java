package com.talmeria;

import com.talmeria.model.StaticString;

import org.junit.rules.ExternalResource;

import java.io.File;

import forumserver.ForumServer;

/** Starts the forum server stand-in on a free port and points the app at it. */
public class ServerRule extends ExternalResource {
	public ForumServer server;

	@Override
	protected void before() throws Throwable {
		server = new ForumServer(new File("stubs/data"));
		StaticString.BASE_URL = "http://127.0.0.1:" + server.start(0);
		StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
	}

	@Override
	protected void after() {
		server.stop();
	}
}
