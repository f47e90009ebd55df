package com.melvira.www.util.network.down;

import android.os.Build;
import android.widget.ProgressBar;

/**
 * 下载进度条设置
 */
public class ProgressUtil {

    /**
     *
     * @param progressBar    ProgressBar
     * @param progressValue  ProgressBar 实际进度
     */
    public static void updateProgressToViewWithMark(ProgressBar progressBar,
                                                    long progressValue) {
        // Defaults mark to true.
        updateProgressToViewWithMark(progressBar, progressValue, true);
    }

    /**
     *
     * @param progressBar    ProgressBar
     * @param progressValue  ProgressBar 实际进度
     */
    public static void updateProgressToViewWithMark(ProgressBar progressBar,
                                                    long progressValue, boolean mark) {
        // The tag holds the divisor stored by calcProgressToViewAndMark. Until that has run,
        // updates are ignored.
        if (progressBar.getTag() == null) {
            return;
        }

        // Scales the raw value by the stored factor, e.g. tag 10 turns 3,000,000,000 into
        // 300,000,000.
        final int progress = (int) (progressValue / (int) progressBar.getTag());

        // The setProgress(int, boolean) overload exists only from API 24. Older devices set
        // progress without the mark flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, mark);
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     *
     * @param progressBar    ProgressBar
     * @param progressValue  ProgressBar 实际进度
     * @param maxProgress ProgressBar 最大值
     */
    public static void calcProgressToViewAndMark(ProgressBar progressBar,
                                                 long progressValue, long maxProgress) {
        // Defaults mark to false.
        calcProgressToViewAndMark(progressBar, progressValue,
                maxProgress, false);
    }

    /**
     *
     * @param progressBar    ProgressBar
     * @param progressValue  ProgressBar 实际进度
     * @param maxProgress ProgressBar 最大值
     */
    public static void calcProgressToViewAndMark(ProgressBar progressBar,
                                                 long progressValue, long maxProgress, boolean mark) {
        // Shrinks the max to fit in an int, e.g. 5,000,000,000 becomes 500,000,000.
        int maxValue = reducePrecision(maxProgress);
        // Derives the scale factor, 10 in the example above. A zero max uses factor 1 to avoid
        // dividing by zero.
        int scale = maxValue == 0 ? 1 : (int) (maxProgress / maxValue);
        // Stored for later updateProgressToViewWithMark calls, which divide by the same factor.
        progressBar.setTag(scale);
        int scaledProgress = (int) (progressValue / scale);

        // With a zero max the tag is still stored, but no progress is set.
        if (maxValue == 0) {
            return;
        }

        /**
         * The bar's max is 1000, so the progress is the value in thousandths of the max; a max
         * below 1000 is scaled up rather than divided down to zero.
         */
        final int progress = (int) ((long) scaledProgress * 1000 / maxValue);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, mark);
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     * 将精度降低
     *
     */
    private static int reducePrecision(long src) {
        // Values that already fit in an int are returned unchanged.
        if (src <= Integer.MAX_VALUE) {
            return (int) src;
        }
        long temp = src;
        int k = 10;
        // Divides by 10, then 50, then 250 and so on until the value fits, truncating each time.
        while (temp > Integer.MAX_VALUE) {
            temp /= k;
            k *= 5;
        }

        return (int) temp;
    }
}
