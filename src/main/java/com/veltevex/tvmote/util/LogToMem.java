/*
 * Keeps a static in-memory list of log lines; each entry is the local time to the second, then " -
 * ", then the message.
 */
package com.veltevex.tvmote.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogToMem {

    public static List<String> logMessages = new ArrayList<>();

    public static void addMessage(String message){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        logMessages.add(format.format(new Date(System.currentTimeMillis())) + " - " + message);
    }
}
