package com.ixvito.mobile.android.businessobjects;

/**
 * One FAQ record (Gson keys: question, answer, mobileFaqId, category).
 */
public class faqList {

	private String question;
	private String answer;
	private String mobileFaqId;
	private String category;
}
