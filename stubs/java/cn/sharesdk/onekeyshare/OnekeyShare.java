/* Stand-in for ShareSDK's OnekeyShare: show() hands title, text and url to Android's own share chooser. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, text, url;

    public void disableSSOWhenAuthorize() { }
    public void setTitle(String title) { this.title = title; }
    /**
     * Ignored here, as are the image, comment and site setters; ShareSDK's OnekeyShare puts them
     * into the share.
     */
    public void setTitleUrl(String titleUrl) { }
    public void setText(String text) { this.text = text; }
    public void setImageUrl(String imageUrl) { }
    public void setUrl(String url) { this.url = url; }
    public void setComment(String comment) { }
    public void setSite(String site) { }
    public void setSiteUrl(String siteUrl) { }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (url == null ? "" : " " + url));
        context.startActivity(Intent.createChooser(send, title));
    }
}
