/*
 * Holds one board as BoardSectionListNew fills it from the child-board reply: numeric counts,
 * names, moderators and favourite state. The class has no logic beyond getters and setters.
 */
package com.talmeria.main.zmit2.bean;

import java.util.ArrayList;
import java.util.List;

/** A board with its moderators and counts. */
public class BoardBean {
	private int boardID;
	private int articleNum;
	private int themeNum;
	private int onLineNum;
	private int childBoardNum;
	private int groupFlag;
	/**
	 * It has no setter and nothing in this class assigns it, so it stays 0.
	 */
	private int sectionId;
	private String boardNameCh;
	/**
	 * The English name and the image URL start empty rather than null.
	 */
	private String boardNameEn = "";
	private String boardImgUrl = "";
	private String boardDesc;
	/**
	 * BoardSectionListNew stores only the first name of boardBMs here, or empty when there is
	 * none.
	 */
	private String moderators;
	private String onLineMaxNum;
	private String fav_id;
	private String viceWebmaster;
	/**
	 * Created empty, so callers can add names straight to the list from getBoardBMs without
	 * setting one first.
	 */
	private List<String> boardBMs = new ArrayList<String>();
	/**
	 * BoardSectionListNew sets it true only when the reply's fav field is "1".
	 */
	private boolean fav;

	public int getBoardID() {
		return boardID;
	}

	public void setBoardID(int boardID) {
		this.boardID = boardID;
	}

	public int getArticleNum() {
		return articleNum;
	}

	public void setArticleNum(int articleNum) {
		this.articleNum = articleNum;
	}

	public int getThemeNum() {
		return themeNum;
	}

	public void setThemeNum(int themeNum) {
		this.themeNum = themeNum;
	}

	public int getOnLineNum() {
		return onLineNum;
	}

	public void setOnLineNum(int onLineNum) {
		this.onLineNum = onLineNum;
	}

	public int getChildBoardNum() {
		return childBoardNum;
	}

	public void setChildBoardNum(int childBoardNum) {
		this.childBoardNum = childBoardNum;
	}

	public int getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}

	public int getSectionId() {
		return sectionId;
	}

	public String getBoardNameCh() {
		return boardNameCh;
	}

	public void setBoardNameCh(String boardNameCh) {
		this.boardNameCh = boardNameCh;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public String getBoardImgUrl() {
		return boardImgUrl;
	}

	public void setBoardImgUrl(String boardImgUrl) {
		this.boardImgUrl = boardImgUrl;
	}

	public String getBoardDesc() {
		return boardDesc;
	}

	public void setBoardDesc(String boardDesc) {
		this.boardDesc = boardDesc;
	}

	public String getModerators() {
		return moderators;
	}

	public void setModerators(String moderators) {
		this.moderators = moderators;
	}

	public String getOnLineMaxNum() {
		return onLineMaxNum;
	}

	public void setOnLineMaxNum(String onLineMaxNum) {
		this.onLineMaxNum = onLineMaxNum;
	}

	public String getFav_id() {
		return fav_id;
	}

	public void setFav_id(String fav_id) {
		this.fav_id = fav_id;
	}

	public void setViceWebmaster(String viceWebmaster) {
		this.viceWebmaster = viceWebmaster;
	}

	/**
	 * Returns the list itself, so adding to it changes this board.
	 */
	public List<String> getBoardBMs() {
		return boardBMs;
	}

	public void setBoardBMs(List<String> boardBMs) {
		this.boardBMs = boardBMs;
	}

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
	}
}
