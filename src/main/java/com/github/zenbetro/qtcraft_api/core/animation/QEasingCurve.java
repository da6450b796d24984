/*
 * Maps a progress value in 0..1 to an eased progress. One function is picked per curve type at
 * construction, and the input is clamped before each call. The Back and Elastic curves dip below 0
 * or rise above 1 along the way. The Elastic and Bounce types are built from the elastic and
 * bounce helpers.
 */
package com.github.zenbetro.qtcraft_api.core.animation;

import java.util.function.Function;

/**
 * 缓动曲线类 (QEasingCurve).
 *
 * <p>提供 31 种常用缓动函数，对标 Qt 的 QEasingCurve::Type。
 * 输入 0.0~1.0 进度值，输出经缓动函数映射后的进度值。
 */
public class QEasingCurve {

    /** 缓动类型枚举 */
    public enum Type {
        // ---- 基础 ----
        Linear,

        // ---- QuadEase ----
        InQuad,
        OutQuad,
        InOutQuad,

        // ---- CubicEase ----
        InCubic,
        OutCubic,
        InOutCubic,

        // ---- QuartEase ----
        InQuart,
        OutQuart,
        InOutQuart,

        // ---- QuintEase ----
        InQuint,
        OutQuint,
        InOutQuint,

        // ---- SineEase ----
        InSine,
        OutSine,
        InOutSine,

        // ---- ExpoEase ----
        InExpo,
        OutExpo,
        InOutExpo,

        // ---- CircEase ----
        InCirc,
        OutCirc,
        InOutCirc,

        // ---- ElasticEase ----
        InElastic,
        OutElastic,
        InOutElastic,

        // ---- BackEase ----
        InBack,
        OutBack,
        InOutBack,

        // ---- BounceEase ----
        InBounce,
        OutBounce,
        InOutBounce
    }

    private final Type type;
    /**
     * The function is chosen once in the constructor, so ease only clamps and applies it. The
     * Float value is boxed on each call.
     */
    private final Function<Float, Float> function;

    /**
     * 创建一个指定类型的缓动曲线.
     *
     * @param type 缓动类型
     */
    public QEasingCurve(Type type) {
        this.type = type;
        this.function = createFunction(type);
    }

    /**
     * 获取缓动类型.
     *
     * @return 缓动类型
     */
    public Type type() {
        return type;
    }

    /**
     * 对进度值应用缓动函数.
     *
     * @param t 进度 (0.0~1.0)
     * @return 缓动后的进度值
     */
    public float ease(float t) {
        // An input of 1.5 is clamped to 1, and -0.2 to 0. NaN fails both comparisons in clamp and
        // passes through unchanged.
        return function.apply(clamp(t)).floatValue();
    }

    private static float clamp(float t) {
        if (t < 0) return 0;
        if (t > 1) return 1;
        return t;
    }

    // ========== 缓动函数实现 ==========

    private static Function<Float, Float> createFunction(Type type) {
        return switch (type) {
            case Linear -> t -> t;

            // ---- QuadEase ----
            case InQuad -> t -> t * t;
            case OutQuad -> t -> t * (2f - t);
            // Both halves meet at t = 0.5: 2 * 0.25 = 0.5, and -1 + 3 * 0.5 = 0.5.
            case InOutQuad -> t -> t < 0.5f
                    ? 2f * t * t
                    : -1f + (4f - 2f * t) * t;

            // ---- CubicEase ----
            case InCubic -> t -> t * t * t;
            case OutCubic -> t -> {
                float u = t - 1f;
                return u * u * u + 1f;
            };
            case InOutCubic -> t -> t < 0.5f
                    ? 4f * t * t * t
                    : (t - 1f) * (2f * t - 2f) * (2f * t - 2f) + 1f;

            // ---- QuartEase ----
            case InQuart -> t -> t * t * t * t;
            case OutQuart -> t -> {
                float u = t - 1f;
                return 1f - u * u * u * u;
            };
            case InOutQuart -> t -> {
                if (t < 0.5f) return 8f * t * t * t * t;
                float u = t - 1f;
                return 1f - 8f * u * u * u * u;
            };

            // ---- QuintEase ----
            case InQuint -> t -> t * t * t * t * t;
            case OutQuint -> t -> {
                float u = t - 1f;
                return u * u * u * u * u + 1f;
            };
            case InOutQuint -> t -> {
                if (t < 0.5f) return 16f * t * t * t * t * t;
                float u = t - 1f;
                return 1f + 16f * u * u * u * u * u;
            };

            // ---- SineEase ----
            case InSine -> t -> 1f - (float) Math.cos(t * Math.PI / 2);
            case OutSine -> t -> (float) Math.sin(t * Math.PI / 2);
            case InOutSine -> t -> (float) (Math.cos(Math.PI * t) - 1) / -2f;

            // ---- ExpoEase ----
            case InExpo -> t -> t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
            // The t == 1 case is returned directly because 1 - 2^-10 is about 0.999, not 1. InExpo
            // handles t == 0 the same way.
            case OutExpo -> t -> t == 1 ? 1 : 1f - (float) Math.pow(2, -10 * t);
            // Both ends are pinned for the same reason. In between, 2^(20t - 10) / 2 rises from
            // about 0.0005 near 0 to 0.5 at the midpoint.
            case InOutExpo -> t -> {
                if (t == 0) return 0f;
                if (t == 1) return 1f;
                return t < 0.5f
                        ? (float) Math.pow(2, 20 * t - 10) / 2f
                        : (2f - (float) Math.pow(2, -20 * t + 10)) / 2f;
            };

            // ---- CircEase ----
            case InCirc -> t -> 1f - (float) Math.sqrt(1f - t * t);
            case OutCirc -> t -> {
                float u = t - 1f;
                return (float) Math.sqrt(1f - u * u);
            };
            // The square roots stay real because clamping keeps t in 0..1, which holds 4t² and (2t
            // - 2)² at or below 1 within their halves.
            case InOutCirc -> t -> t < 0.5f
                    ? (1f - (float) Math.sqrt(1f - 4f * t * t)) / 2f
                    : ((float) Math.sqrt(1f - (2f * t - 2f) * (2f * t - 2f)) + 1f) / 2f;

            // ---- ElasticEase ----
            case InElastic -> t -> elastic(t, 0.3f, 0.3f, true);
            // Out and in-out elastic are built by mirroring the in form, so every caller passes
            // isIn as true.
            case OutElastic -> t -> 1f - elastic(1f - t, 0.3f, 0.3f, true);
            case InOutElastic -> t -> t < 0.5f
                    ? elastic(2f * t, 0.45f, 0.3f, true) / 2f
                    : (2f - elastic(2f - 2f * t, 0.45f, 0.3f, true)) / 2f;

            // ---- BackEase ----
            case InBack -> t -> t * t * (2.70158f * t - 1.70158f);
            // This curve overshoots past 1: at t = 0.75, u = -0.25 gives 0.0625 * 1.026 + 1 ≈
            // 1.064. InBack mirrors it with a dip, about -0.088 at t = 0.5.
            case OutBack -> t -> {
                float u = t - 1f;
                return u * u * (2.70158f * u + 1.70158f) + 1f;
            };
            // Each half uses s * 1.525, about 2.595, and is then scaled into its half of the
            // output range.
            case InOutBack -> t -> {
                float s = 1.70158f;
                return t < 0.5f
                        ? (float) (Math.pow(2f * t, 2) * (((s * 1.525f) + 1) * 2f * t - s * 1.525f)) / 2f
                        : (float) (Math.pow(2f * t - 2f, 2) * (((s * 1.525f) + 1) * (t * 2f - 2f) + s * 1.525f) + 2) / 2f;
            };

            // ---- BounceEase ----
            case InBounce -> t -> 1f - bounce(1f - t);
            case OutBounce -> QEasingCurve::bounce;
            case InOutBounce -> t -> t < 0.5f
                    ? (1f - bounce(1f - 2f * t)) / 2f
                    : (1f + bounce(2f * t - 1f)) / 2f;

            default -> t -> t;
        };
    }

    /**
     * 弹性缓动的核心算法.
     */
    private static float elastic(float t, float amplitude, float period, boolean isIn) {
        // The endpoints are returned exactly, since the formula gives a small non-zero value at t
        // = 0.
        if (t == 0 || t == 1) return t;
        float s;
        if (amplitude < 1) {
            // Every caller passes amplitude 0.3 or 0.45 with period 0.3, so s is 0.075 in each
            // case and both amplitudes give the same curve.
            s = period / 4f;
        } else {
            s = (float) (period / (2 * Math.PI) * Math.asin(1f / amplitude));
        }
        // An amplitude below 1 is raised to 1 (hence s = period / 4), so the curve still reaches 1.
        float a = Math.max(1f, amplitude);
        float p = period;
        // The in form grows toward t = 1, the out form decays from t = 0.
        float result = isIn
                ? (float) (a * Math.pow(2, 10 * (t - 1)) * Math.sin((t - 1 - s) * (2 * Math.PI) / p))
                : (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p));
        // For the in form at t = 1, the sine argument is -s * 2π / p = -π/2, which gives -1, so
        // negating it returns exactly 1.
        return isIn ? -result : result + 1f;
    }

    /**
     * 弹跳缓动的核心算法.
     */
    private static float bounce(float t) {
        if (t < 1f / 2.75f) {
            // There are four parabolas with the same scale factor. The first reaches 1 at t =
            // 1/2.75. Each later piece has its lowest point, 0.75, 0.9375 or 0.984375, at its
            // shifted centre.
            return 7.5625f * t * t;
        } else if (t < 2f / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        } else {
            t -= 2.625f / 2.75f;
            // At t = 1 the shift leaves 0.125 / 2.75 ≈ 0.0455. Its scaled square, 0.015625, plus
            // 0.984375 gives exactly 1.
            return 7.5625f * t * t + 0.984375f;
        }
    }
}
