/*
 * Part of the stand-in for the bookstore server (see StandInServer): a plain stand-in for the
 * OpenID Connect sign-in service, which can't be had here. /openid/authorize signs in the demo
 * reader at once and redirects to the app's redirect URI with a code; /openid/token exchanges
 * that code (client id, redirect URI and PKCE verifier checked) or a refresh token for a bearer
 * token; /openid/userinfo answers the signed-in user's claims for that token. The app finds it
 * through res/raw/auth_config.json.
 */
package com.zendanor.standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class OpenIdProvider {

    /** The user every sign-in here stands for. */
    static final String SUBJECT = "sso-1001", NAME = "Demo Reader", EMAIL = "reader@example.org", ELAN_ID = "E-1001";
    static final long TOKEN_SECONDS = 3600;

    /** code to "clientId|redirectUri|codeChallenge". */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** access token to its expiry (milliseconds); refresh token to its user. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    void handle(HttpExchange ex, String path) throws Exception {
        if (path.endsWith("/authorize")) {
            Map<String, String> q = StandInServer.query(ex.getRequestURI().getRawQuery());
            String code = UUID.randomUUID().toString();
            codes.put(code, q.get("client_id") + "|" + q.get("redirect_uri") + "|" + q.get("code_challenge"));
            String state = q.get("state") == null ? "" : "&state=" + q.get("state");
            ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code + state);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (path.endsWith("/token")) {
            Map<String, String> f = StandInServer.query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean ok;
            if ("refresh_token".equals(f.get("grant_type"))) {
                ok = refreshTokens.remove(String.valueOf(f.get("refresh_token"))) != null;
            } else {
                String issued = codes.remove(String.valueOf(f.get("code")));
                ok = issued != null && issued.equals(f.get("client_id") + "|" + f.get("redirect_uri") + "|"
                        + challenge(String.valueOf(f.get("code_verifier"))));
            }
            JsonObject res = new JsonObject();
            if (!ok) {
                res.addProperty("error", "invalid_grant");
                send(ex, 400, res);
                return;
            }
            String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
            tokens.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
            refreshTokens.put(refresh, SUBJECT);
            res.addProperty("access_token", access);
            res.addProperty("token_type", "Bearer");
            res.addProperty("expires_in", TOKEN_SECONDS);
            res.addProperty("refresh_token", refresh);
            send(ex, 200, res);
        } else if (path.endsWith("/userinfo")) {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            Long until = tokens.get(auth.replaceFirst("^Bearer ", ""));
            JsonObject res = new JsonObject();
            if (until == null || until < System.currentTimeMillis()) {
                res.addProperty("error", "invalid_token");
                send(ex, 401, res);
                return;
            }
            JsonObject custom = new JsonObject();
            custom.addProperty("Elan_ID", ELAN_ID);
            res.addProperty("sub", SUBJECT);
            res.addProperty("user_id", SUBJECT);
            res.addProperty("name", NAME);
            res.addProperty("email", EMAIL);
            res.addProperty("preferred_username", "reader");
            res.add("custom_attributes", custom);
            send(ex, 200, res);
        } else {
            send(ex, 404, new JsonObject());
        }
    }

    /** The S256 code challenge of a PKCE verifier. */
    private static String challenge(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws java.io.IOException {
        StandInServer.reply(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
