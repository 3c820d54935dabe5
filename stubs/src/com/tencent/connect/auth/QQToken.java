// Stand-in for the Tencent QQ SDK (a sign-in service, not rebuilt): the session's token.
package com.tencent.connect.auth;

public class QQToken {
}
