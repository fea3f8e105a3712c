/*
 * Gets the media of one tweet through twitter4j with application-only authentication. getStatusId
 * takes the status part of a twitter.com URL, and fetchMedia uses it as a numeric id. fetchMedia
 * gets an OAuth2 token and builds a client from it, then reads the status and collects its text,
 * each media HTTPS URL and each mp4 video variant URL into one TweetMedia. The lists and results
 * are instance fields, so a second call on the same object appends to them and returns two
 * entries.
 */
package com.hd.video.downloader.free.fast;

import android.os.StrictMode;

import java.util.ArrayList;

import app.files.RegexHelper;
import twitter4j.ExtendedMediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

class TwitterClient {
    private Twitter twitter;
    private OAuth2Token oauthToken;
    private String statusText;
    private ArrayList<String> imageUrls=new ArrayList<>();
    private ArrayList<TweetMedia> results=new ArrayList<>();
    private ArrayList<String> videoUrls=new ArrayList<>();

    static String getStatusId(String url){
        // URLs without "twitter.com" give an empty string.
        return url.contains("twitter.com")? RegexHelper.find(url,"status\\/((.+?))(\\?.+?)?$"):"";
    }
    ArrayList<TweetMedia> fetchMedia(String id){
        // Allows every operation on the calling thread, so the network calls below are not stopped
        // by StrictMode on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConfigurationBuilder builder=new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY")
                .setOAuthConsumerSecret("YOUR_CONSUMER_SECRET")
                .setApplicationOnlyAuthEnabled(true
                );

        try {
            // On failure the token keeps its previous value, which is null on a first call.
            oauthToken=new TwitterFactory(builder.build()).getInstance().getOAuth2Token();
        } catch (TwitterException e) {
            e.printStackTrace();
        }

        // With a token the client is configured to use it. Without one, a fresh client asks for a
        // token itself, and a failure there is only printed.
        if(oauthToken!=null){
            ConfigurationBuilder builder2 = new ConfigurationBuilder();
            builder2.setOAuthConsumerKey("YOUR_CONSUMER_KEY")
                    .setOAuthConsumerSecret("YOUR_CONSUMER_SECRET")
                    .setOAuth2AccessToken(oauthToken.getAccessToken())
                    .setOAuth2TokenType(oauthToken.getTokenType())
                    .setApplicationOnlyAuthEnabled(true);
            twitter=new TwitterFactory(builder2.build()).getInstance();

        } else {
            ConfigurationBuilder builder2 = new ConfigurationBuilder();
            builder2.setOAuthConsumerKey("YOUR_CONSUMER_KEY")
                    .setOAuthConsumerSecret("YOUR_CONSUMER_SECRET")
                    .setApplicationOnlyAuthEnabled(true
                    );
            twitter=new TwitterFactory(builder2.build()).getInstance();

            try {
                twitter.getOAuth2Token();
            } catch (TwitterException e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) { }
            }
        }

        try {
            // A non-numeric id, such as the empty string from getStatusId, makes Long.parseLong
            // throw NumberFormatException, which the TwitterException catch does not take.
            Status status= twitter.showStatus(Long.parseLong(id));
            if(status!=null) {
                if(status.getText()!=null){
                    statusText=status.getText();
                }
                    for (ExtendedMediaEntity media : status.getExtendedMediaEntities()) {
                    if (media.getMediaURLHttps() != null) {
                        imageUrls.add(media.getMediaURLHttps());
                    }

                    for (ExtendedMediaEntity.Variant variant : media.getVideoVariants()) {
                        // Matching "mp4" in the content type keeps types such as video/mp4 and
                        // skips other video formats.
                        if (variant.getContentType().toLowerCase().contains("mp4")) {
                                videoUrls.add(variant.getUrl());
                        }
                    }
                }
            }
        } catch (TwitterException e) {

        }

        // After a failed lookup the text may be null and both lists empty, but an entry is still
        // added.
        results.add(new TweetMedia(imageUrls,videoUrls,statusText));
        return results;
    }
}
