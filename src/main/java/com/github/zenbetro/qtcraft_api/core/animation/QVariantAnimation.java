package com.github.zenbetro.qtcraft_api.core.animation;

import com.github.zenbetro.qtcraft_api.core.signal_slot.ISignal;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotContext;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;

/**
 * 变量动画基类 (QVariantAnimation).
 *
 * <p>对齐 Qt 的 QVariantAnimation，提供基于数值插值的动画基础功能。
 * 子类通过 {@link #updateCurrentValue(double)} 将动画值应用到目标对象。
 *
 * <p>核心特性：
 * <ul>
 *   <li>数值型 startValue / endValue 插值</li>
 *   <li>缓动曲线支持</li>
 *   <li>循环次数</li>
 *   <li>暂停/恢复/停止</li>
 * </ul>
 *
 * <p>子类可重写 {@link #updateCurrentValue(double)} 来实现不同的属性动画
 * （例如 QPropertyAnimation 将数值写入目标对象的属性）。
 */
public class QVariantAnimation implements ISignal {

    /** 数值改变信号 */
    public static final SignalKeyConsumer<Double> VALUE_CHANGED =
            SignalSlotUtil.createSignalConsumer("animationValueChanged");

    /** 动画完成信号 */
    public static final SignalKeyConsumer<Void> FINISHED =
            SignalSlotUtil.createSignalConsumer("animationFinished");

    private final SignalSlotContext connectContext = SignalSlotUtil.create();

    /** 动画时长（毫秒） */
    private int duration = 250;

    /** 缓动曲线 */
    private QEasingCurve easingCurve = new QEasingCurve(QEasingCurve.Type.Linear);

    /** 起始值 */
    private double startValue;

    /** 结束值 */
    private double endValue;

    /** 当前动画值 */
    private double currentValue;

    /** 动画是否正在运行 */
    protected boolean running;

    /** 动画是否暂停 */
    protected boolean paused;

    /** 开始时间（System.currentTimeMillis） */
    protected long startTime = -1;

    /** 暂停时已运行的时间（用于暂停/恢复） */
    private long pausedElapsed;

    /** 循环次数 */
    private int loopCount = 1;

    /** 当前循环计数 */
    private int currentLoop;

    /** 停止后是否从管理器移除 */
    private boolean deleteWhenStopped;

    @Override
    public SignalSlotContext getConnectContext() {
        return connectContext;
    }

    // ==================== Setters ====================

    /**
     * 设置动画时长.
     *
     * @param ms 动画时长（毫秒）
     */
    public void setDuration(int ms) {
        // The floor of 1 keeps the progress division in tick from dividing by zero.
        this.duration = Math.max(1, ms);
    }

    /**
     * 获取动画时长.
     *
     * @return 动画时长（毫秒）
     */
    public int duration() {
        return duration;
    }

    /**
     * 设置缓动曲线.
     *
     * @param type 缓动类型
     */
    public void setEasingCurve(QEasingCurve.Type type) {
        this.easingCurve = new QEasingCurve(type);
    }

    /**
     * 设置缓动曲线对象.
     *
     * @param curve 缓动曲线
     */
    public void setEasingCurve(QEasingCurve curve) {
        // Null is stored as is; tick and interpolatedValue would then throw NullPointerException.
        this.easingCurve = curve;
    }

    /**
     * 获取缓动曲线.
     *
     * @return 缓动曲线
     */
    public QEasingCurve easingCurve() {
        return easingCurve;
    }

    /**
     * 设置起始值.
     *
     * @param v 起始值
     */
    public void setStartValue(double v) {
        this.startValue = v;
    }

    /**
     * 获取起始值.
     *
     * @return 起始值
     */
    public double startValue() {
        return startValue;
    }

    /**
     * 设置结束值.
     *
     * @param v 结束值
     */
    public void setEndValue(double v) {
        this.endValue = v;
    }

    /**
     * 获取结束值.
     *
     * @return 结束值
     */
    public double endValue() {
        return endValue;
    }

    /**
     * 获取当前动画值.
     *
     * @return 当前动画值
     */
    public double currentValue() {
        return currentValue;
    }

    /**
     * 设置循环次数.
     * <p>1 表示播放一次，2 表示播放两次，以此类推。
     *
     * @param count 循环次数
     */
    public void setLoopCount(int count) {
        // The count is not checked: 0 or a negative count ends after the first pass, since
        // currentLoop becomes 1.
        this.loopCount = count;
    }

    /**
     * 获取循环次数.
     *
     * @return 循环次数
     */
    public int loopCount() {
        return loopCount;
    }

    /**
     * 设置动画停止后是否自动从管理器移除.
     *
     * @param v true 为停止后移除
     */
    public void setDeleteWhenStopped(boolean v) {
        // Only stop() consults this flag. A natural finish is removed by the manager through
        // tick's return value.
        deleteWhenStopped = v;
    }

    // ==================== 控制方法 ====================

    /**
     * 启动动画.
     */
    public void start() {
        // This base start does not register with QAnimationManager, and it emits the start value
        // at once.
        this.running = true;
        this.paused = false;
        this.startTime = System.currentTimeMillis();
        this.currentLoop = 0;
        this.currentValue = startValue;
        updateCurrentValue(currentValue);
    }

    /**
     * 停止动画.
     */
    public void stop() {
        // Stopping does not emit FINISHED or call onFinished.
        this.running = false;
        if (deleteWhenStopped) {
            QAnimationManager.getInstance().remove(this);
        }
    }

    /**
     * 暂停动画.
     */
    public void pause() {
        if (running && !paused) {
            this.paused = true;
            this.pausedElapsed = System.currentTimeMillis() - startTime;
        }
    }

    /**
     * 恢复动画.
     */
    public void resume() {
        if (running && paused) {
            this.paused = false;
            this.startTime = System.currentTimeMillis() - pausedElapsed;
        }
    }

    /**
     * 获取动画是否正在运行.
     *
     * @return 是否运行中
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 获取动画是否暂停.
     *
     * @return 是否暂停
     */
    public boolean isPaused() {
        return paused;
    }

    // ==================== 动画更新逻辑 ====================

    /**
     * 每帧更新动画值.
     *
     * @param now 当前时间戳（毫秒）
     * @return true 如果动画已结束（需要移除）
     */
    public boolean tick(long now) {
        if (!running || paused) return false;

        long elapsed = now - startTime;
        // Zero or negative elapsed time, as on the frame of start or after the clock steps back,
        // leaves the value unchanged.
        if (elapsed <= 0) return false;

        // Example: duration 250 and 100 ms elapsed give progress 0.4; with Linear and 10 → 20 the
        // value is 14.
        double progress = Math.min(1.0, (double) elapsed / duration);
        double eased = easingCurve.ease((float) progress);

        // Back and Elastic curves can push the value past endValue or below startValue.
        currentValue = startValue + (endValue - startValue) * eased;
        updateCurrentValue(currentValue);

        if (progress >= 1.0) {
            // 一次循环完成
            currentLoop++;
            // Example: loopCount 3 finishes after the third pass.
            if (currentLoop >= loopCount) {
                // 所有循环完成
                running = false;
                // running is cleared before FINISHED, so listeners see isRunning() as false.
                // onFinished then runs, and true tells the manager to drop the animation.
                emit(FINISHED, null);
                onFinished();
                return true;
            }
            // 未完成所有循环，重新开始
            startTime = now;
            // The next pass counts from this frame, so time past the duration is dropped.
            // startValue is emitted in the same frame right after the end value.
            currentValue = startValue;
            updateCurrentValue(currentValue);
        }

        return false;
    }

    /**
     * 值更新回调. 子类可重写。
     *
     * @param value 当前动画值
     */
    protected void updateCurrentValue(double value) {
        // Overrides must call super to keep currentValue and VALUE_CHANGED in step.
        this.currentValue = value;
        emit(VALUE_CHANGED, value);
    }

    /**
     * 动画完成后的回调. 子类可重写。
     */
    protected void onFinished() {}

    /**
     * 对当前进度应用缓动，返回实际值.
     *
     * @param from 起始值
     * @param to   结束值
     * @return 插值后的值
     */
    public double interpolatedValue(double from, double to) {
        // This reads the clock directly, so time spent paused still advances the result. Before
        // the first start, startTime is -1 and progress is 1.
        double progress = Math.min(1.0, (double) (System.currentTimeMillis() - startTime) / duration);
        float eased = easingCurve.ease((float) progress);
        return from + (to - from) * eased;
    }
}
