/*
 * Lets a news page's script read the article's fields and open its images, video or links.
 */
package com.zenbefen.android.main.interfaces;

public interface NewsDetailJSCallback {

	public String getTitle();

	public String getBrief();

	public String getSource();

	public String getTime();

	public String getBody();

	public void openImageUrls(String imgUrl);

	public void openImageUrl(String imgUrl);

	public void openVideoUrl(String url);

	public void goToLink(String url);

}
