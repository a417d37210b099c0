/*
 * Turns raw weather values into display text: wind speed into a Beaufort number, wind bearing into
 * one of eight compass labels, and temperature into a formatted reading or a descriptive word.
 * Temperatures are handled as kelvin and shifted by CELSIUS for the other scales. Label text comes
 * from string resources through context, so getTemp, getWindDirection and getTempText work only on
 * an instance built with the Context constructor. That constructor leaves the numeric fields at
 * zero for the setters to fill, while the five-value constructor leaves context null.
 */
package sa.ixridex.model;

import android.content.Context;

import sa.ixridex.R;
import sa.ixridex.IxriDexApplication;

public class OWM {
    /**
     * Offset between kelvin and Celsius, subtracted from temp before Celsius or Fahrenheit output.
     */
    double CELSIUS = 273.15;
    double speed;
    double degree;
    double temp;
    double temp_min;
    double temp_max;

    Context context;


    public OWM(double speed, double degree, double temp, double temp_min, double temp_max) {
        this.speed = speed;
        this.degree = degree;
        this.temp = temp;
        this.temp_min = temp_min;
        this.temp_max = temp_max;
    }

    public OWM(Context context) {
        this.context = context;
    }

    public String getSpeed() {
        return "" + convertWindSpeedToBeaufort(speed);
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDegree() {
        return degree;
    }

    public String getWindDirection() {
        return convertWindDegreeToDirection(degree);
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }

    public String getTemp(IxriDexApplication application) {
        // Reads the unit choice from shared preferences, falling back to "1" (Celsius) when
        // nothing is stored.
        String temp_sett = application.getSharedpreferences().getString(context.getResources().getString(R.string.settings_key_temperature), "1");
        String tp = "";
        // The three checks are independent and each later match overwrites tp, so a value
        // containing both "1" and "3" yields kelvin, and one matching none yields an empty string.
        // For example, temp 293.15 with "2" gives 20.0 × 1.8 + 32 = "68.0°F"; String.format uses
        // the default locale, so the decimal separator may be a comma.
        if (temp_sett.contains("1")) {
            tp = String.format("%.1f", (temp - CELSIUS)) + "°C";
        }
        if (temp_sett.contains("2")) {
            tp = String.format("%.1f", (temp - CELSIUS) * 1.8 + 32) + "°F";
        }
        if (temp_sett.contains("3")) {
            tp = String.format("%.1f", temp) + "K";
        }
        return tp;
    }

    public String getTempText() {
        return convertTemperature(temp);
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }


    public double getTemp_min() {
        return temp_min;
    }

    public void setTemp_min(double temp_min) {
        this.temp_min = temp_min;
    }

    public double getTemp_max() {
        return temp_max;
    }

    public void setTemp_max(double temp_max) {
        this.temp_max = temp_max;
    }

    private int convertWindSpeedToBeaufort(double windSpeed) {
        // Bands are tested in ascending order with inclusive upper bounds, so 5.4 gives 3 and 5.5
        // gives 4; -1 survives only for NaN, which fails every comparison.
        int beaufort = -1;
        if (windSpeed <= 0.2) {
            beaufort = 0;
        } else if (windSpeed > 0.2 && windSpeed <= 1.5) {
            beaufort = 1;
        } else if (windSpeed > 1.5 && windSpeed <= 3.3) {
            beaufort = 2;
        } else if (windSpeed > 3.3 && windSpeed <= 5.4) {
            beaufort = 3;
        } else if (windSpeed > 5.4 && windSpeed <= 7.9) {
            beaufort = 4;
        } else if (windSpeed > 7.9 && windSpeed <= 10.7) {
            beaufort = 5;
        } else if (windSpeed > 10.7 && windSpeed <= 13.8) {
            beaufort = 6;
        } else if (windSpeed > 13.8 && windSpeed <= 17.1) {
            beaufort = 7;
        } else if (windSpeed > 17.1 && windSpeed <= 20.7) {
            beaufort = 8;
        } else if (windSpeed > 20.7 && windSpeed <= 24.4) {
            beaufort = 9;
        } else if (windSpeed > 24.4 && windSpeed <= 28.4) {
            beaufort = 10;
        } else if (windSpeed > 28.4 && windSpeed <= 32.6) {
            beaufort = 11;
        } else if (windSpeed > 32.6) {
            beaufort = 12;
        }
        return beaufort;
    }

    private String convertWindDegreeToDirection(double degree) {
        String direction = "";
        // Eight 45° sectors centred on the compass points, each with an exclusive lower and
        // inclusive upper bound. The north sector wraps around zero, so 350 and 10 both give N, as
        // do negative values and values above 360, while 200 gives S; NaN matches nothing and
        // returns an empty string.
        if (degree > 337.5 || degree <= 22.5) {
            direction = context.getResources().getString(R.string.wind_direction_N);
        } else if (degree > 22.5 && degree <= 67.5) {
            direction = context.getResources().getString(R.string.wind_direction_NE);
        } else if (degree > 67.5 && degree <= 112.5) {
            direction = context.getResources().getString(R.string.wind_direction_E);
        } else if (degree > 112.5 && degree <= 157.5) {
            direction = context.getResources().getString(R.string.wind_direction_SE);
        } else if (degree > 157.5 && degree <= 202.5) {
            direction = context.getResources().getString(R.string.wind_direction_S);
        } else if (degree > 202.5 && degree <= 247.5) {
            direction = context.getResources().getString(R.string.wind_direction_SW);
        } else if (degree > 247.5 && degree <= 292.5) {
            direction = context.getResources().getString(R.string.wind_direction_W);
        } else if (degree > 292.5 && degree <= 337.5) {
            direction = context.getResources().getString(R.string.wind_direction_NW);
        }
        return direction;
    }

    private String convertTemperature(double temp) {
        String temp_message = "";
        // Thresholds are in kelvin, and everything up to 280 maps to the freeze text. For example,
        // 293 (about 20 °C) gives the ok text and 301 gives the hot text; NaN leaves the empty
        // string.
        if (temp < 270) {
            temp_message = context.getResources().getString(R.string.temperature_freeze);
        } else if (temp >= 270 && temp <= 280) {
            temp_message = context.getResources().getString(R.string.temperature_freeze);
        } else if (temp > 280 && temp <= 290) {
            temp_message = context.getResources().getString(R.string.temperature_chill);
        } else if (temp > 290 && temp <= 295) {
            temp_message = context.getResources().getString(R.string.temperature_ok);
        } else if (temp > 295 && temp <= 300) {
            temp_message = context.getResources().getString(R.string.temperature_warm);
        } else if (temp > 300) {
            temp_message = context.getResources().getString(R.string.temperature_hot);
        }
        return temp_message;

    }

}
