/*
 * Holds one entry's name, flag, paths, board id and time; JinghuaAdapter adds "/" to the name when
 * flag is "2".
 */
package com.talmeria.main.zmit2.bean;

/** An entry of a board's essence tree: a folder or a file. */
public class JinghuaBean {
	private String name;
	private String flag;
	private String boardFilePath;
	private String essencePath;
	/**
	 * boardID and time can be set but have no getter here.
	 */
	private String boardID;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getBoardFilePath() {
		return boardFilePath;
	}

	public void setBoardFilePath(String boardFilePath) {
		this.boardFilePath = boardFilePath;
	}

	public String getEssencePath() {
		return essencePath;
	}

	public void setEssencePath(String essencePath) {
		this.essencePath = essencePath;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
