/*
 * The caller reports each step through setProgress, may raise the limit with setMaximumSteps and
 * ends with finish, which disposes the frame; the constructor leaves it hidden.
 */
package at.grid.gui;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import java.awt.BorderLayout;

/**
 * Small frame with a progress bar from min to max and a line for the current step.
 */
public class ProgressFrame extends JFrame implements ProgressInterface {

    JProgressBar bar;
    /**
     * A single space, not empty text, gives the label its height before the first step.
     */
    JLabel lblStep = new JLabel(" ");

    public ProgressFrame(int min, int max) {
        super("Progress");
        bar = new JProgressBar(min, max);
        bar.setStringPainted(true);
        getContentPane().add(bar, BorderLayout.CENTER);
        getContentPane().add(lblStep, BorderLayout.SOUTH);
        setSize(300, 80);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    public void setProgress(String step, int value) {
        lblStep.setText(step);
        bar.setValue(value);
    }

    public void setMaximumSteps(int no) {
        bar.setMaximum(no);
    }

    public void finish() {
        dispose();
    }
}
