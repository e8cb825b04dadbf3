// Stand-in for Connect SDK (not served by any registry here): a TV channel; sorts by its number taken as a number, then by name.
package com.connectsdk.core;

public class ChannelInfo implements Comparable<ChannelInfo> {

    private String id;
    private String number;
    private String name;
    private String channelIconUrl;
    private boolean favourite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelIconUrl() {
        return channelIconUrl;
    }

    public void setChannelIconUrl(String channelIconUrl) {
        this.channelIconUrl = channelIconUrl;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * Numbers that parse come first, in numeric order; null or unparsable numbers follow.
     * Ties are broken by name (null names last).
     */
    @Override
    public int compareTo(ChannelInfo other) {
        Long mine = parseNumber(number);
        Long theirs = parseNumber(other.number);
        if (mine != null && theirs != null) {
            int byNumber = mine.compareTo(theirs);
            if (byNumber != 0) {
                return byNumber;
            }
        } else if (mine != null) {
            return -1;
        } else if (theirs != null) {
            return 1;
        }
        if (name == null) {
            return other.name == null ? 0 : 1;
        }
        if (other.name == null) {
            return -1;
        }
        return name.compareToIgnoreCase(other.name);
    }

    private static Long parseNumber(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
