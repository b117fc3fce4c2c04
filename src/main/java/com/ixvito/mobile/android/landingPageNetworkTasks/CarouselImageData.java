/*
 * Holds one carousel slide: the image path, which is appended to the site base URL when loaded,
 * and the permalink that is opened when the slide is tapped.
 */
package com.ixvito.mobile.android.landingPageNetworkTasks;

public class CarouselImageData {

    private String img;
    private String permalink;

    public String getImg ()
    {
        return img;
    }

    public void setImg (String img)
    {
        this.img = img;
    }

    public String getPermalink ()
    {
        return permalink;
    }

    public void setPermalink (String permalink)
    {
        this.permalink = permalink;
    }

}
