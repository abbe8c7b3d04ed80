/*
 * Holds the diameter-class range, its step and a comma-separated string of tree species codes for
 * the tally grid, and reads or writes them as a two-line text file. The first line is
 * "min,max,offset" and the second the species codes; the file sits in the parent directory of the
 * data path. Loading falls back to default numbers when the file yields an empty setting.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class JCSettings implements Serializable {

    private int minJJ = 0;
    private int maxJJ = 0;
    private int offset = 0;
    private String JCTreeCodes;

    public JCSettings(int minJJ, int maxJJ,int offset, String treeCodes) {
        this.minJJ = minJJ;
        this.maxJJ = maxJJ;
        this.offset = offset;
        this.JCTreeCodes = treeCodes;
        // Normalises null codes to an empty string.
        if (this.JCTreeCodes == null) this.JCTreeCodes = "";
    }

    public JCSettings() {
        this(0,0,0,"");
    }

    public int getMinJJ() {
        return minJJ;
    }

    public void setMinJJ(int minJJ) {
        this.minJJ = minJJ;
    }

    public int getMaxJJ() {
        return maxJJ;
    }

    public void setMaxJJ(int maxJJ) {
        this.maxJJ = maxJJ;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getJCTreeCodes() {
        return JCTreeCodes;
    }

    public void setJCTreeCodes(String JCTreeCodes) {
        this.JCTreeCodes = JCTreeCodes;
    }


    /**
     * True when any number is zero or negative or no species codes are set; callers use it to skip
     * building a grid, which also keeps the diameter-class loop from running with a step of zero
     * or less.
     */
    public boolean isEmpty() {
        return this.minJJ <= 0 || this.maxJJ <= 0 || this.offset <= 0 || TextUtils.isEmpty(this.JCTreeCodes);
    }

    public static JCSettings getJCSettings() {
        return getJCSettings("");
    }

    public static JCSettings getJCSettings(String cfgDir) {
        JCSettings jcSettings = new JCSettings();

        File configFile = getConfigFile(cfgDir);
        List<String> lines = FileUtils.getFileLineList(configFile);
        // At least two lines are needed and the first must have three comma-separated parts,
        // otherwise the defaults below apply; a part that fails to parse becomes 0, which makes
        // isEmpty true.
        if (lines.size() >= 2) {
            String line = lines.get(0);
            String[] tokens = line.split(",");
            if (tokens.length >= 3) {
                jcSettings = new JCSettings();
                jcSettings.setMinJJ(getInt(tokens[0]));
                jcSettings.setMaxJJ(getInt(tokens[1]));
                jcSettings.setOffset(getInt(tokens[2]));

                String line2 = lines.get(1);

                jcSettings.setJCTreeCodes(line2);
            }
        }
        // initData fills only the numbers (4 to 60 in steps of 2), so with no species codes the
        // result still reports isEmpty.
        if (jcSettings.isEmpty()) {
            jcSettings.initData();
        }
        return jcSettings;
    }

    private void initData() {
        this.minJJ = 4;
        this.maxJJ = 60;
        this.offset = 2;
    }

    private static int getInt(String stringValue) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(stringValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return intValue;
    }
    /**
     * The file goes in the parent of the data path: with a data path of /a/b/data and no cfgDir it
     * is /a/b/JC_config_setting.cfg.
     */
    private static File getConfigFile(String cfgDir) {
        String mzPath = DataManager.getInstance().getDataPath();
        File pathFile = new File(mzPath);
        String myCFGDir = pathFile.getParent();

        String tmpDir = cfgDir;
        if (TextUtils.isEmpty(tmpDir)) {
            tmpDir = "setting";
        }
        File configFile = new File(myCFGDir,"JC_config_" + tmpDir + ".cfg");
        return configFile;
    }
    private void saveJCConfig(JCSettings jcConfig,String cfgDir) {
        // Writes the same two-line layout that getJCSettings reads back.
        String content = jcConfig.getMinJJ() + "," + jcConfig.getMaxJJ() + "," + jcConfig.getOffset() + "\n" + jcConfig.getJCTreeCodes();

        File configFile = getConfigFile(cfgDir);
        saveFileFromString(content,configFile);
    }
    public void save() {
        this.saveJCConfig(this, "");
    }

    public void save(String fileName) {
        this.saveJCConfig(this, fileName);
    }

    private boolean saveFileFromString(String content,File filePath) {
        if (filePath == null) return false;
        boolean bSuccess = false;

        FileOutputStream contentWriter = null;
        try {
            // Opened with append set to false, so any earlier content is replaced.
            contentWriter = new FileOutputStream(filePath,false);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            // Encodes the text as UTF-8 before writing.
            byte[] bytes = content.getBytes("UTF-8");
            contentWriter.write(bytes);
            contentWriter.close();
            bSuccess = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                contentWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bSuccess;
    }
}
