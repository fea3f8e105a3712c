/*
 * Holds the text, image URLs and video URLs of one tweet.
 */
package com.hd.video.downloader.free.fast;

import java.util.ArrayList;

public class TweetMedia {

    private ArrayList<String> imageUrls=new ArrayList<>();
    private ArrayList<String> videoUrls=new ArrayList<>();
    private String text;

    /**
     * The lists are stored as passed, not copied, so later changes by the caller show through the
     * getters.
     */
    public TweetMedia(ArrayList<String> imageUrls, ArrayList<String> videoUrls, String text){
        this.imageUrls=imageUrls;
        this.videoUrls=videoUrls;
        this.text=text;
    }
    public ArrayList<String> getImageUrls(){
        return imageUrls;
    }
    public String getText(){
        return text;
    }
    public ArrayList<String> getVideoUrls(){
        return videoUrls;
    }
}
