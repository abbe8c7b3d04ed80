package cn.dradavo.mapzone.bean;

/**
 * A thematic map of the subject analysis: its name, render file, icon, vector tiles and legend.
 */
public class SubjectBean {
    private String name;
    private String renderFile;
    private String thumbnailPath;
    private String vectorName;
    private String legendName;

    public SubjectBean(String name, String renderFile, String thumbnailPath, String vectorName, String legendName) {
        this.name = name;
        this.renderFile = renderFile;
        this.thumbnailPath = thumbnailPath;
        this.vectorName = vectorName;
        this.legendName = legendName;
    }
}
