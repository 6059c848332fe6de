/*
 * Holds one video's metadata and converts it three ways: to and from a Parcel for Bundles and
 * intents, to and from JSON for chat messages, and into display strings for view count and
 * duration. The Parcel form carries every field. The JSON form leaves out thumbnailURL, so a video
 * read from JSON keeps its default empty string there.
 */
package com.obroria.wiire.core.youtube;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideo implements Parcelable {
    private String videoID;
    private String videoTitle;
    private String channelID;
    private String channelTitle;
    private String duration;
    private long viewCount;
    private String thumbnailURL = "";
    private String thumbnailHighURL;
    /**
     * Pixel size of the high thumbnail, used to size the preview image before it loads.
     */
    private int thumbnailHighWidth;
    private int thumbnailHighHeight;

    public YoutubeVideo(){}

    public YoutubeVideo(String videoID, String videoTitle, String channelID, String thumbnailURL, String thumbnailHighURL, int thumbWidth, int thumbHeight) {
        this.videoID = videoID;
        this.videoTitle = videoTitle;
        this.channelID = channelID;
        this.thumbnailURL = thumbnailURL;
        this.thumbnailHighURL = thumbnailHighURL;
        this.thumbnailHighWidth = thumbWidth;
        this.thumbnailHighHeight = thumbHeight;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field.
     */
    public YoutubeVideo(Parcel in){
        videoID = in.readString();
        videoTitle = in.readString();
        channelID = in.readString();
        channelTitle = in.readString();
        thumbnailURL = in.readString();
        thumbnailHighURL = in.readString();
        thumbnailHighWidth = in.readInt();
        thumbnailHighHeight = in.readInt();
        duration = in.readString();
        viewCount = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoID);
        dest.writeString(videoTitle);
        dest.writeString(channelID);
        dest.writeString(channelTitle);
        dest.writeString(thumbnailURL);
        dest.writeString(thumbnailHighURL);
        dest.writeInt(thumbnailHighWidth);
        dest.writeInt(thumbnailHighHeight);
        dest.writeString(duration);
        dest.writeLong(viewCount);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, e.g. when a Bundle or an
     * intent extra is read back.
     */
    public static final Parcelable.Creator<YoutubeVideo> CREATOR
            = new Parcelable.Creator<YoutubeVideo>() {
        public YoutubeVideo createFromParcel(Parcel in) {
            return new YoutubeVideo(in);
        }

        public YoutubeVideo[] newArray(int size) {
            return new YoutubeVideo[size];
        }
    };

    /**
     * channelTitle, duration and viewCount are not set by the full constructor, so they are filled
     * in through these setters.
     */
    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public String toString() {
        return "YoutubeVideo{" +
                "videoID='" + videoID + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", channelID='" + channelID + '\'' +
                ", channelTitle='" + channelTitle + '\'' +
                ", thumbnailURL='" + thumbnailURL + '\'' +
                ", duration='" + duration + '\'' +
                ", viewCount=" + viewCount +
                '}';
    }

    public String getFormattedViewCount(){
        // "#.#" keeps at most one decimal and drops a trailing zero: 1,234,567 gives "1.2 m",
        // 1,000,000 gives "1 m", 1,500 gives "1.5 k" and 999 stays "999". The decimal separator
        // follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        if (viewCount >= 1000000)
            return decimalFormat.format(viewCount * 1./1000000) + " m";
        else if (viewCount  >= 1000)
            return decimalFormat.format(viewCount * 1./1000) + " k";
        return viewCount + "";
    }

    public String getFormattedDuration(){
        // Parses an ISO 8601 duration, whose parts start at index 2 after the two-letter prefix,
        // into H:MM:SS, or MM:SS when there are no hours. E.g. PT1H2M3S gives "1:02:03", PT45S
        // gives "00:45" and PT4M gives "04:00". Hours are not padded, while single-digit minutes
        // and seconds get a leading 0.
        String formattedDuration = "";
        if (duration.contains("H")){
            int stop = duration.indexOf("H");
            formattedDuration += duration.substring(2, stop) + ":";
        }
        if (duration.contains("M")){
            int start = duration.contains("H") ? (duration.indexOf("H") + 1) : 2;
            int stop = duration.indexOf("M");
            if (stop - start == 1)
                formattedDuration += "0";
            formattedDuration += duration.substring(start, stop) + ":";
        }else
            formattedDuration += "00:";
        if (duration.contains("S")){
            int start = duration.contains("M") ? (duration.indexOf("M") + 1) : (duration.contains("H") ? (duration.indexOf("H") + 1) : 2);
            int stop = duration.indexOf("S");
            if (stop - start == 1)
                formattedDuration += "0";
            formattedDuration += duration.substring(start, stop);
        }else
            formattedDuration += "00";
        return formattedDuration;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getThumbnailHighURL() {
        return thumbnailHighURL;
    }

    public int getThumbnailHighWidth() {
        return thumbnailHighWidth;
    }

    public int getThumbnailHighHeight() {
        return thumbnailHighHeight;
    }

    public JSONObject toJSON() throws JSONException {
        // Keys here must match readJSON; th_w and th_h carry the high-thumbnail size.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("videoID", videoID);
        jsonObject.put("videoTitle", videoTitle);
        jsonObject.put("channelID", channelID);
        jsonObject.put("channelTitle", channelTitle);
        jsonObject.put("thumbnailHighURL", thumbnailHighURL);
        jsonObject.put("duration", duration);
        jsonObject.put("viewCount", viewCount);
        jsonObject.put("th_w", thumbnailHighWidth);
        jsonObject.put("th_h", thumbnailHighHeight);
        return jsonObject;
    }

    public static YoutubeVideo fromJSON(JSONObject object) throws JSONException {
        YoutubeVideo v = new YoutubeVideo();
        v.readJSON(object);
        return v;
    }

    /**
     * Overwrites fields in place; the org.json getters throw JSONException when a key is missing,
     * leaving the fields read before it already replaced.
     */
    public void readJSON(JSONObject object) throws JSONException {
        videoID = object.getString("videoID");
        videoTitle = object.getString("videoTitle");
        channelID = object.getString("channelID");
        channelTitle = object.getString("channelTitle");
        thumbnailHighURL = object.getString("thumbnailHighURL");
        duration = object.getString("duration");
        viewCount = object.getLong("viewCount");
        thumbnailHighWidth = object.getInt("th_w");
        thumbnailHighHeight = object.getInt("th_h");
    }
}
