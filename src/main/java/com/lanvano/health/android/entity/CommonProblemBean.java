package com.lanvano.health.android.entity;

/**
 * A category of the FAQ and its entries.
 */
public class CommonProblemBean {
    public String problemtypename;

    public static class CommonProbleDetail {
        public String title;
    }
}
