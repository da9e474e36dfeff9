package com.fenretec.camera.models;

/******************************************************************************
 * The type Token refresh.
 ******************************************************************************/
public final class TokenRefresh {
    /**
     * Gets token.
     *
     * @return the token
     */
    public final String getToken() {
        return this.token;
    }

    /**
     * Sets token.
     *
     * @param token the token
     */
    public final void setToken(String token) {
        this.token = token;
    }

    /**
     * Gets refresh token.
     *
     * @return the refresh token
     */
    public final String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * Sets refresh token.
     *
     * @param refreshToken the refresh token
     */
    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Both values start null, and the getters return whatever was last set, including null.
     */
    private String token;
    private String refreshToken;
}
