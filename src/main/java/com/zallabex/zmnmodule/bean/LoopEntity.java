/*
 * Holds a Gson-parsed notice reply. The top object carries status and data, data carries the
 * message list, and each Massage holds one notice's four text fields. The classes only expose what
 * parsing filled in.
 */
package com.zallabex.zmnmodule.bean;

import java.util.List;

/**
 * The patrol server's notice answer (read with Gson):
 * {"status":"0","data":{"massage":[{"content","time","sender","urgency"}]}}.
 */
public class LoopEntity {
    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Gson matches this field to the "massage" key by its name, so renaming it breaks parsing;
         * it stays null when the key is missing.
         */
        private List<Massage> massage;

        public List<Massage> getMassage() {
            return massage;
        }
    }

    public static class Massage {
        private String content;
        private String time;
        private String sender;
        private String urgency;

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getSender() {
            return sender;
        }

        public String getUrgency() {
            return urgency;
        }
    }
}
