package com.connectsdk.service.samsung;

/**
 * The keys of the Samsung remote protocol (port 55000). Each constant carries the key name the TV
 * expects; its enum name (toString()) is what getSources lists for the HDMI inputs.
 */
public enum Command {
    KEY_POWER_OFF("KEY_POWEROFF"),
    KEY_VOLUME_UP("KEY_VOLUP"),
    KEY_VOLUME_DOWN("KEY_VOLDOWN"),
    KEY_MUTE("KEY_MUTE"),
    KEY_MENU("KEY_MENU"),
    KEY_CHANNEL_UP("KEY_CHUP"),
    KEY_CHANNEL_DOWN("KEY_CHDOWN"),
    KEY_UP("KEY_UP"),
    KEY_DOWN("KEY_DOWN"),
    KEY_LEFT("KEY_LEFT"),
    KEY_RIGHT("KEY_RIGHT"),
    KEY_ENTER("KEY_ENTER"),
    KEY_RETURN("KEY_RETURN"),
    KEY_RSS("KEY_RSS"),
    KEY_PLAY("KEY_PLAY"),
    KEY_PAUSE("KEY_PAUSE"),
    KEY_STOP("KEY_STOP"),
    KEY_REWIND("KEY_REWIND"),
    KEY_FAST_FORWARD("KEY_FF"),
    NUMBER_0("KEY_0"),
    NUMBER_1("KEY_1"),
    NUMBER_2("KEY_2"),
    NUMBER_3("KEY_3"),
    NUMBER_4("KEY_4"),
    NUMBER_5("KEY_5"),
    NUMBER_6("KEY_6"),
    NUMBER_7("KEY_7"),
    NUMBER_8("KEY_8"),
    NUMBER_9("KEY_9"),
    HDMI1("KEY_HDMI1"),
    HDMI2("KEY_HDMI2"),
    HDMI3("KEY_HDMI3"),
    HDMI4("KEY_HDMI4");

    private final String command;

    Command(String command) {
        this.command = command;
    }

    /**
     * The key name sent to the TV.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Turns a constant's name (a source such as "HDMI1" from getSources) into its key name. An
     * unknown name throws IllegalArgumentException, as Enum.valueOf does.
     */
    public static String getCommand(String name) {
        return valueOf(name).getCommand();
    }
}
