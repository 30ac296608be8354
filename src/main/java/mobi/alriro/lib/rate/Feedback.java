/*
 * Lets the caller supply the feedback action; RateAgent runs it after marking the prompt done.
 */
package mobi.alriro.lib.rate;

/**
 * What the rating prompt's feedback button does.
 */
public interface Feedback {
    void startFeedback();
}
