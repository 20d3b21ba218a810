package com.galravan.mmw.common;

/**
 * A word on the board and its score, the sum of its letters' values.
 */
public class FoundWord {
    private String word;
    private int score;

    public FoundWord(String word, int score) {
        this.word = word;
        this.score = score;
    }

    public String getWord() {
        return word;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
