/*
 * Reference data of the backend stand-in (see BackendServer): requirement types, industries,
 * exchange rates against CNY and weather by city. Plausible made-up values; nothing here is
 * fetched from anywhere. Everything else the stand-in answers is created by requests.
 */
package stub.backend;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Seeds {

    private Seeds() {
    }

    static final String[] REQUIREMENT_TYPES = {"求购", "供应", "物流", "报关", "其他"};

    static final String[] INDUSTRIES = {"纺织服装", "机械设备", "电子电器", "化工", "食品农产品", "家居日用"};

    /** Units of each currency per 1 CNY, in the order the app lists them. */
    static final Map<String, Double> RATES;

    static {
        Map<String, Double> rates = new LinkedHashMap<>();
        rates.put("CNY", 1.0);
        rates.put("USD", 0.1389);
        rates.put("GBP", 0.1093);
        rates.put("EUR", 0.1281);
        rates.put("JPY", 20.87);
        rates.put("AUD", 0.2112);
        rates.put("CAD", 0.1915);
        rates.put("CHF", 0.1219);
        RATES = Collections.unmodifiableMap(rates);
    }

    /**
     * Weather by city, one line each: city, current temperature, weather, wind direction, wind
     * force, then three days ahead as weather/max/min.
     */
    private static final List<String> WEATHER_LINES = Arrays.asList(
            "北京 3 晴 北风 3 多云/6/-4 晴/7/-3 阴/5/-2",
            "上海 9 多云 东北风 2 小雨/11/6 阴/10/5 多云/12/6",
            "广州 19 多云 北风 2 晴/23/14 晴/24/15 多云/22/15",
            "深圳 20 晴 东北风 3 晴/24/16 多云/23/16 小雨/21/15",
            "杭州 8 阴 北风 2 小雨/10/5 小雨/9/4 多云/11/4",
            "宁波 9 小雨 东北风 3 阴/11/6 多云/12/6 晴/13/5",
            "义乌 8 多云 北风 2 晴/12/3 多云/11/4 阴/10/5",
            "南京 5 多云 东北风 3 阴/8/1 小雨/7/2 多云/9/1",
            "苏州 7 阴 东风 2 小雨/9/4 阴/9/3 多云/10/3",
            "厦门 16 晴 东北风 4 多云/19/12 晴/20/13 晴/20/12",
            "青岛 2 晴 北风 4 晴/5/-3 多云/6/-2 阴/4/-1",
            "天津 2 多云 西北风 3 晴/5/-5 晴/6/-4 多云/4/-3",
            "重庆 10 阴 无持续风向 1 阴/12/8 小雨/11/8 阴/12/7",
            "成都 9 阴 北风 1 多云/12/5 阴/11/6 小雨/10/6",
            "武汉 6 多云 北风 2 晴/10/1 多云/9/2 阴/8/3",
            "西安 3 晴 东北风 2 多云/7/-3 晴/8/-2 阴/6/-1",
            "东京 8 晴 北风 3 晴/11/3 多云/10/4 小雨/9/5",
            "伦敦 7 阴 西南风 4 小雨/9/5 阴/8/4 多云/9/3",
            "纽约 2 多云 西北风 4 雪/3/-3 阴/4/-2 晴/5/-4",
            "巴黎 6 小雨 西风 3 阴/8/3 多云/9/2 小雨/8/4",
            "悉尼 24 晴 东风 3 多云/27/19 晴/28/20 小雨/25/19",
            "莫斯科 -6 雪 西北风 3 阴/-4/-10 雪/-3/-9 多云/-5/-12",
            "迪拜 26 晴 西北风 3 晴/28/20 晴/29/21 多云/27/20",
            "新加坡 29 多云 东北风 2 小雨/31/25 多云/31/25 小雨/30/24",
            "洛杉矶 17 晴 西风 2 晴/21/10 多云/20/11 晴/22/10");

    /** Seeded weather of one city. */
    static final class Weather {
        String tmp;
        String cond;
        String windDir;
        String windSc;
        String[][] days = new String[3][];
    }

    static final Map<String, Weather> WEATHER;

    static {
        Map<String, Weather> weather = new LinkedHashMap<>();
        for (String line : WEATHER_LINES) {
            String[] f = line.split(" ");
            Weather w = new Weather();
            w.tmp = f[1];
            w.cond = f[2];
            w.windDir = f[3];
            w.windSc = f[4];
            for (int i = 0; i < 3; i++) {
                w.days[i] = f[5 + i].split("/");
            }
            weather.put(f[0], w);
        }
        WEATHER = Collections.unmodifiableMap(weather);
    }
}
