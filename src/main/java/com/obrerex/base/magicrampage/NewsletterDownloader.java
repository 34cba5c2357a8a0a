/*
 * Starts a background HTTP GET for the newsletter as soon as it is constructed. It keeps the text
 * in a field and also copies it into engine shared data. isDownloaded stays false until a
 * non-empty response is stored.
 */
package com.obrerex.base.magicrampage;

import net.asantee.ethanon.Utils;
import net.asantee.gs2d.GS2DJNI;

public class NewsletterDownloader {

	private static String SD_LATEST_NEWSLETTER = "com.magicrampage.newsletter.latest";
	
	private String latestNewsletterEnmlDeclaration = "";
	private String url = "";
	
	public NewsletterDownloader(String url) {
		this.url = url;
		downloadLatestNewsletterAsync();
	}
	
	public boolean isDownloaded() {
		return !(latestNewsletterEnmlDeclaration.length() == 0);
	}
	
	public String getLatestNewsletterEnmlDeclaration() {
		return latestNewsletterEnmlDeclaration;
	}
	
	/**
	 * The request runs on a new thread, so the constructor returns at once. Any exception is
	 * printed, and the field keeps "".
	 */
	private void downloadLatestNewsletterAsync() {
		Thread thread = new Thread() {
			public void run() {
				try {
					setLatestNewsletterDeclaration(Utils.executeGetRequest(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * A null response is ignored, so the previous value remains in both the field and shared data.
	 */
	private void setLatestNewsletterDeclaration(String decl) {
		if (decl != null) {
			latestNewsletterEnmlDeclaration = decl;
			GS2DJNI.setSharedData_safe(SD_LATEST_NEWSLETTER, decl);
		}
	}
}
