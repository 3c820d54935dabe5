/*
 * Plain holder for a club's names, image, intro, moderators and counts, with getters and setters
 * and no logic.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

/** A club with its moderators and counts. */
public class ClubBean {
	/**
	 * Unlike BoardBean's list, this one is null until set, and it has no getter here.
	 */
	private List<String> clubBMs;
	private String clubImg;
	private String clubIntro;
	private String clubModerators;
	private String clubNameCh;
	private String clubNameEn;
	/**
	 * The counts default to 0 until set.
	 */
	private int clubPostNum;
	private int clubMemberNum;
	/**
	 * Can be set but has no getter in this class.
	 */
	private int clubJoinway;

	public void setClubBMs(List<String> clubBMs) {
		this.clubBMs = clubBMs;
	}

	public String getClubImg() {
		return clubImg;
	}

	public void setClubImg(String clubImg) {
		this.clubImg = clubImg;
	}

	public String getClubIntro() {
		return clubIntro;
	}

	public void setClubIntro(String clubIntro) {
		this.clubIntro = clubIntro;
	}

	public String getClubModerators() {
		return clubModerators;
	}

	public void setClubModerators(String clubModerators) {
		this.clubModerators = clubModerators;
	}

	public String getClubNameCh() {
		return clubNameCh;
	}

	public void setClubNameCh(String clubNameCh) {
		this.clubNameCh = clubNameCh;
	}

	public String getClubNameEn() {
		return clubNameEn;
	}

	public void setClubNameEn(String clubNameEn) {
		this.clubNameEn = clubNameEn;
	}

	public int getClubPostNum() {
		return clubPostNum;
	}

	public void setClubPostNum(int clubPostNum) {
		this.clubPostNum = clubPostNum;
	}

	public int getClubMemberNum() {
		return clubMemberNum;
	}

	public void setClubMemberNum(int clubMemberNum) {
		this.clubMemberNum = clubMemberNum;
	}

	public void setClubJoinway(int clubJoinway) {
		this.clubJoinway = clubJoinway;
	}
}
