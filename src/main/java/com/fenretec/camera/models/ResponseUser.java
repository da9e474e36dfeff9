package com.fenretec.camera.models;

/******************************************************************************
 * The type Response user.
 ******************************************************************************/
public final class ResponseUser {
    /**
     * All three fields start null. Token and refresh token can be replaced through setters; user
     * is only read through this class.
     */
    private String token;
    private User user;
    private String refreshToken;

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
     * Gets user.
     *
     * @return the user
     */
    public final User getUser() {
        return this.user;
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
}
