/*
 * Holds one saved quiz record for a book as plain string fields, set and read through paired
 * accessors that do no checks or conversion.
 */
package com.zendanor.client.android.bsa.dao.model;

public class Quizdata {

	/**
	 * Fields have package access, so code in this package can read or set them without the
	 * accessors; every value, the scores included, stays a String and is null until set.
	 */
	String quizId;
	String savedAns;
	String score;
	String perScore;
	String bookId;
	String qOrd;
	String timeStamp;
	
	public String getBookId() {
		return bookId;
	}
	public String getPerScore() {
		return perScore;
	}
	public String getQuizId() {
		return quizId;
	}
	public String getSavedAns() {
		return savedAns;
	}
	public String getScore() {
		return score;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public String getqOrd() {
		return qOrd;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public void setPerScore(String perScore) {
		this.perScore = perScore;
	}
	public void setQuizId(String quizId) {
		this.quizId = quizId;
	}
	public void setSavedAns(String savedAns) {
		this.savedAns = savedAns;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setqOrd(String qOrd) {
		this.qOrd = qOrd;
	}
}
