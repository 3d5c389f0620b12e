package com.taltevel.helper.model;

public class InitParams {
    private String gameId = "";

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public String toString() {
        return "InitParams{gameId='" + gameId + "'}";
    }
}
