/*
 * Estimates green cover in a bitmap and returns the ratio together with an overlay mask.
 * GrassConver first labels each pixel with RGB rules, then averages Lab L, Lab a and a
 * green-excess hue over the rule-grass pixels and over the tree pixels. Each pixel is then
 * assigned to whichever mean is nearer, and pixels tagged tree or shadow by the rules are cleared.
 * rgbToLab supplies the L and a values, and all per-pixel arrays are indexed [x][y].
 */
package com.calvira.dradavo.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

public class GrassCover {
        /**
         * Converts 8-bit sRGB to CIE L*a*b*. Each channel is linearised, mapped to XYZ on a 0..100
         * scale, divided by the reference white and passed through the Lab curve. L runs from 0
         * for black to about 100 for white.
         */
        public static double[] rgbToLab(int r, int g, int b) {
            // 将 RGB 转换到 [0, 1]
            double rNorm = r / 255.0;
            double gNorm = g / 255.0;
            double bNorm = b / 255.0;

            // 应用 sRGB 色彩空间的伽马校正
            rNorm = rNorm > 0.04045 ? Math.pow((rNorm + 0.055) / 1.055, 2.4) : rNorm / 12.92;
            gNorm = gNorm > 0.04045 ? Math.pow((gNorm + 0.055) / 1.055, 2.4) : gNorm / 12.92;
            bNorm = bNorm > 0.04045 ? Math.pow((bNorm + 0.055) / 1.055, 2.4) : bNorm / 12.92;

            // 将 RGB 转换到 XYZ
            double x = rNorm * 100 * 0.4124 + gNorm * 100 * 0.3576 + bNorm * 100 * 0.1805;
            double y = rNorm * 100 * 0.2126 + gNorm * 100 * 0.7152 + bNorm * 100 * 0.0722;
            double z = rNorm * 100 * 0.0193 + gNorm * 100 * 0.1192 + bNorm * 100 * 0.9505;

            // 将 XYZ 转换到 Lab
            final double Xn = 95.047;
            final double Yn = 100.000;
            final double Zn = 108.883;
            x /= Xn;
            y /= Yn;
            z /= Zn;

            // Ratios at or below 0.008856 use the linear segment of the Lab curve instead of the
            // cube root.
            x = x > 0.008856 ? Math.pow(x, 1 / 3.0) : (7.787 * x + 16 / 116.0);
            y = y > 0.008856 ? Math.pow(y, 1 / 3.0) : (7.787 * y + 16 / 116.0);
            z = z > 0.008856 ? Math.pow(z, 1 / 3.0) : (7.787 * z + 16 / 116.0);

            double l_star = 116 * y - 16;
            double a_star = 500 * (x - y);
            double b_star = 200 * (y - z);

            return new double[]{l_star, a_star, b_star};
        }

    /**
     * 覆盖度计算
     * @param bitmap
     * @return
     * @throws IOException
     */
        public static Object[] GrassConver(Bitmap bitmap) throws IOException {
            // Returns {Double ratio, Bitmap mask}. The ratio is the number of marked pixels over
            // width*height; for example, 3,000 of 10,000 gives 0.3.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // One flag array per rule. A pixel can be both tree and shadow, and other is set only
            // when no rule fires.
            int[][] grass = new int[width][height];
            int[][] trees = new int[width][height];
            int[][] shadow = new int[width][height];
            int[][] other = new int[width][height];

            double[][] rgb_L = new double[width][height];
            double[][] rgb_a = new double[width][height];
            double[][]rHue = new double[width][height];
            long methodChecks = System.currentTimeMillis();


            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int rgb = bitmap.getPixel(x, y);

                    // 获取每个通道的值
                    int r = (rgb & 0x00ff0000) >> 16;
                    int g = (rgb & 0x0000ff00) >> 8;
                    int b = (rgb & 0x000000ff);

                    double[] lab = rgbToLab(r, g, b);
                    rgb_L[x][y] = lab[0];
                    rgb_a[x][y] = lab[1];
                    // Green excess (2g-r-b)/(r+2g+b) lies between -1 and 1; for example, r=60,
                    // g=120, b=40 gives 140/340 ≈ 0.41. Pure black gives 0/0 = NaN, which is
                    // replaced by 0.
                    rHue[x][y] = (2.0 * g - r - b)/(r+2*g + b);
                    if(Double.isNaN(rHue[x][y])){
                        rHue[x][y]=0;
                    }
                    // A pixel is tree when green doesn't exceed the red-blue mean, shadow when
                    // green is 25 or less, and grass when green is strictly above red, blue and
                    // 25. The 60/120/40 pixel is grass only, and black is both tree and shadow;
                    // grass never overlaps tree or shadow.
                    if(2*g-r-b<=0){
                        trees[x][y]=1;
                    }
                    else{
                        trees[x][y]=0;
                    }
                    if(g<=25){
                        shadow[x][y]=1;

                    }else{
                        shadow[x][y]=0;
                    }
                    if (g > r && g > b && g > 25) {
                        grass[x][y] = 1;
                    }
                    else{
                        grass[x][y] = 0;
                    }
                    if(trees[x][y]==0 && shadow[x][y]==0 && grass[x][y]==0){
                        other[x][y] = 1;
                    }
                    else{
                        other[x][y] = 0;
                    }


                }
            }
            double grass_L_sum = 0.0;
            double trees_a_sum = 0;
            double trees_HSV_h_sum = 0.0;
            double other_L_sum = 0.0;
            double other_a_sum = 0.0;
            double other_h_sum = 0.0;
            int grass_count = 0;
            int trees_other = 0;
            // Sums L, a and hue separately for rule-grass pixels and for tree-flagged pixels. The
            // other_ sums and trees_other cover tree pixels, including dark ones that are also
            // shadow.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (grass[x][y] == 1) {
                        grass_count += 1;
                        grass_L_sum += rgb_L[x][y];
                        trees_a_sum += rgb_a[x][y];
                        trees_HSV_h_sum += rHue[x][y];
                    }
                    if (trees[x][y] == 1) {
                        trees_other += 1;
                        other_L_sum += rgb_L[x][y];
                        other_a_sum += rgb_a[x][y];
                        other_h_sum +=rHue[x][y];

                    }
                }
            }

            // With no tree pixels the other_ means are 0/0 = NaN, and with no grass pixels the
            // grass means are NaN. Both cases are handled in the distance step below.
            double mean_others_L = other_L_sum / trees_other;
            double mean_grass_L = grass_L_sum / grass_count;
            double mean_others_a =  other_a_sum / trees_other;
            double mean_grass_a = trees_a_sum / grass_count;
            double mean_grass_h = trees_HSV_h_sum / grass_count;
            double mean_others_h = other_h_sum / trees_other;

            //计算距离

            double[][] grassDistances = new double[width][height];
            double[][] notGrassDistances = new double[width][height];
            double[][] minDistances = new double[width][height];

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Euclidean distance in (L, a, hue) to each class mean. The hue term spans
                    // only -1..1 while L spans about 0..100, so L and a dominate the result.
                    grassDistances[x][y] = Math.sqrt(
                            Math.pow(rgb_L[x][y] - mean_grass_L, 2) +
                                    Math.pow(rgb_a[x][y] - mean_grass_a, 2) +
                                    Math.pow(rHue[x][y] - mean_grass_h, 2)
                    );
                    notGrassDistances[x][y] = Math.sqrt(
                            Math.pow(rgb_L[x][y] - mean_others_L, 2) +
                                    Math.pow(rgb_a[x][y] - mean_others_a, 2) +
                                    Math.pow(rHue[x][y] - mean_others_h, 2)
                    );

                    // A NaN distance to the tree mean becomes infinity, so with no tree pixels
                    // every pixel is nearest to grass. A NaN grass distance makes Math.min return
                    // NaN; the equality test below then fails, so no pixel is marked.
                    if (Double.isNaN(notGrassDistances[x][y])) notGrassDistances[x][y] = Double.POSITIVE_INFINITY;
                    minDistances[x][y] = Math.min(grassDistances[x][y], notGrassDistances[x][y]);

                }
            }

            int[][] outPixels = new int[width][height];
            int labil = 140;
            // Grass pixels are drawn as semi-transparent green with alpha 140; all other pixels
            // are fully transparent.
            int labilColorInt = Color.argb(labil, 145, 255, 109);
            int alpha_int = Color.argb(0, 0, 0, 0);
            int grassCount =0;
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Ties count as grass, because equality is tested against the grass distance.
                    if (minDistances[x][y] == grassDistances[x][y]){
                        outPixels[x][y] = labilColorInt;
                    }
                    else {
                        outPixels[x][y] = alpha_int;
                    }
                    // Tree and shadow pixels are cleared after the distance test. Only pixels
                    // nearer the grass mean and outside those two rules are counted and drawn,
                    // which can include pixels flagged other.
                    if(trees[x][y] == 1||shadow[x][y]==1 ){
                        outPixels[x][y] = alpha_int;
                    }
                    if (outPixels[x][y] == labilColorInt){
                        grassCount += 1;
                    }

                }
            }

            // Copies the mask pixel by pixel into a new ARGB_8888 bitmap; the input bitmap is only
            // read.
            Bitmap new_bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for(int x = 0; x < width; x++) {
                for(int y = 0; y < height; y++) {
                    new_bm.setPixel(x, y, outPixels[x][y]);
                }
            }

            // The denominator counts every pixel, tree and shadow included, so the ratio is taken
            // over the whole image.
            return new Object[]{grassCount * 1.0/(width*height), new_bm};
      }

}
