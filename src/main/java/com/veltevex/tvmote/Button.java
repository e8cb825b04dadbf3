package com.veltevex.tvmote;

/**
 * One remote button: a text or an icon, and the action sent when it is tapped. Button() is a blank
 * slot that only keeps its place in the grid.
 */
public class Button {

    private int icon = -1;
    private String text = "";
    private String action = "";
    private int color = 0;
    private boolean empty = false;

    public Button() {
        empty = true;
    }

    /**
     * A text-only button; getIcon() gives -1.
     */
    public Button(String text, String action) {
        this.text = text;
        this.action = action;
    }

    public Button(int icon, String text, String action) {
        this.icon = icon;
        this.text = text;
        this.action = action;
    }

    public Button(int icon, String text, String action, int color) {
        this.icon = icon;
        this.text = text;
        this.action = action;
        this.color = color;
    }

    public String getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isEmpty() {
        return empty;
    }
}
