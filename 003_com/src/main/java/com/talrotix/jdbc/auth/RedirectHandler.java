package com.talrotix.jdbc.auth;

import java.util.Map;

/**
 * Reads the query of the sign-in redirect: an error, a state that does not match, or no code is a
 * failure; otherwise the authorization code. Never throws, so the waiting connection always hears
 * back.
 */
final class RedirectHandler {

    private RedirectHandler() {
    }

    /** The outcome of one redirect: a code or a failure, and the page shown in the browser. */
    static final class Result {
        private final String code;
        private final String failure;

        private Result(String code, String failure) {
            this.code = code;
            this.failure = failure;
        }

        String code() { return code; }

        String failure() { return failure; }

        String html() {
            String text = code != null ? "Sign-in complete. You can close this window."
                    : "Sign-in failed: " + failure;
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Talrotix sign-in</title></head>"
                    + "<body><p>" + escape(text) + "</p></body></html>";
        }
    }

    static Result handle(Map<String, String> query, String expectedState) {
        try {
            String error = query.get("error");
            if (error != null) {
                String description = query.get("error_description");
                return new Result(null, "The identity provider refused the sign-in: " + error
                        + (description == null || description.isEmpty() ? "" : " (" + description + ")"));
            }
            String state = query.get("state");
            if (state == null || !state.equals(expectedState))
                return new Result(null, "The sign-in redirect carried " + (state == null ? "no" : "a different")
                        + " state; it does not belong to this connection attempt.");
            String code = query.get("code");
            if (code == null || code.isEmpty())
                return new Result(null, "The sign-in redirect carried no authorization code.");
            return new Result(code, null);
        } catch (RuntimeException e) {
            return new Result(null, "The sign-in redirect could not be read: " + e);
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
