package cn.dradavo.mapzone.listen;

import android.content.Context;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

/**
 * Set by a program (MapzoneApplication.setProjectOperationListen) to check a project before it
 * opens; the errors it returns stop the opening.
 */
public interface ProjectOperationListen {
    List<ProjectCheckErrorBean> beforeProjectOpenOperation(String projectPath, Context context);
}
