// 角度数学库 - 定点运算，弧度以 x4096 表示
public final class AngleMath {
    // 正切值表 0~89度 (x4096)
    private static final int[] tangentTable = {
        0, 71, 143, 214, 286, 358, 430, 502, 575, 648, 722, 796, 870, 945, 1021, 1097,
        1174, 1252, 1330, 1410, 1490, 1572, 1654, 1738, 1823, 1909, 1997, 2087, 2177, 2270,
        2364, 2461, 2559, 2659, 2762, 2868, 2975, 3086, 3200, 3316, 3436, 3560,
        3688, 3819, 3955, 4095, 4241, 4392, 4549, 4711, 4881, 5058,
        5242, 5435, 5637, 5849, 6072, 6307, 6554, 6816, 7094, 7389,
        7703, 8038, 8398, 8783, 9199, 9649, 10137, 10670, 11253, 11895,
        12606, 13397, 14284, 15286, 16428, 17741, 19270, 21072, 23229, 25861,
        29144, 33359, 38970, 46817, 58575, 78156, 117294, 234659
    };

    // 正弦值表 0~90度 (x4096)
    private static final short[] sineTable = {
        0, 71, 142, 214, 285, 357, 428, 499,
        570, 641, 711, 781, 851, 921, 990, 1060,
        1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600,
        1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109,
        2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
        2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995,
        3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355,
        3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649,
        3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872,
        3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
        4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090,
        4093, 4095, 4096
    };

    // 角度→弧度 (x4096, PI≈12868)
    public static int degreesToAngle(int deg) {
        // Truncates toward zero; 90 degrees gives 90*12868/180 = 6434, the quarter turn that cos
        // adds and sin tests for.
        return deg * 12868 / 180;
    }

    public static int sin(int angle) {
        int frac = 0;
        while (angle < 0) angle += 25736;
        // Negative inputs are raised by whole turns of 25736 and larger ones are reduced. Exactly
        // 25736 is kept and maps to 360 degrees, whose mirrored index 0 returns 0.
        if (angle > 25736) angle %= 25736;
        // Whole degrees at about 71.4 units each, and frac is the tenths digit: angle 3530 gives
        // 35300/714 = 49 and 353000/714 - 490 = 4.
        int angleInt = angle * 10 / 714;
        // Exact quarter turns skip the fraction because truncation leaves a stray digit there: at
        // 12868 the raw frac would be 2, and sineLookup(0, 2) would return 14 instead of 0.
        if (angle != 0 && angle != 6434 && angle != 12868 && angle != 19302 && angle != 25736) {
            frac = angle * 100 / 714 - angleInt * 10;
        }
        // Degrees past 90 are folded into the 0 to 90 table by quadrant, and the sign is negated
        // past 180.
        if (angleInt <= 90) return sineLookup(angleInt, frac);
        if (angleInt <= 180) return sineLookup(180 - angleInt, frac);
        if (angleInt <= 270) return -sineLookup(angleInt - 180, frac);
        return -sineLookup(360 - angleInt, frac);
    }

    public static int cos(int angle) {
        // Shifting by a quarter turn lets cosine reuse the sine lookup.
        return sin(angle + 6434);
    }

    /**
     * Interpolates within a degree in tenths, truncating the step first. For index 49 and frac 4,
     * (3137-3091)/10 = 4, giving 3091 + 16 = 3107.
     */
    private static int sineLookup(int idx, int frac) {
        if (frac > 0 && frac < 10 && idx < 90) {
            int range = sineTable[idx + 1] - sineTable[idx];
            return sineTable[idx] + range / 10 * frac;
        }
        return sineTable[idx];
    }

    // 获取两点间角度
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Coincident points fall into the dy <= 0 branch and give 270.
        if (dx == 0) return dy > 0 ? 90 : 270;
        if (dy == 0) return dx > 0 ? 0 : 180;
        if (Math.abs(dx) == Math.abs(dy)) {
            if (dx > 0) {
                return dy > 0 ? 45 : 315;
            }
            return dy > 0 ? 135 : 225;
        }
        // 使用定点比值避免浮点运算
        int ratio = (Math.abs(dy) << 12) / Math.abs(dx);
        int idx = 0;
        int lo = 0;
        int hi = tangentTable.length - 1;
        // The binary search keeps tangentTable[lo] <= ratio and ends when hi is lo + 1, so lo is
        // the whole degree rounded down. For dx 3 and dy 1 the ratio is 4096/3 = 1365, between
        // 1330 and 1410, giving 18. Ratios past the last entry stop at 88.
        int mid = (lo + hi) / 2;

        while (lo < mid) {
            if (ratio < tangentTable[mid]) {
                hi = mid;
                mid = (lo + hi) / 2;
            } else {
                lo = mid;
                mid = (lo + hi) / 2;
            }
        }

        idx = lo;
        // The signs of dx and dy mirror the first-quadrant angle; dx 3 and dy -1 give 360 - 18 =
        // 342.
        if (dx > 0) {
            return dy > 0 ? idx : 360 - idx;
        }
        return dy > 0 ? 180 - idx : idx + 180;
    }
}
