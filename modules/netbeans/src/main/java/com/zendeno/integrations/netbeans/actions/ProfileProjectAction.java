package com.zendeno.integrations.netbeans.actions;

import com.zendeno.integrations.netbeans.ZendeNoModule;
import com.zendeno.integrations.netbeans.launch.ProfilingRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

/**
 * "Profile with ZendeNo" for the selected project, registered in the module's layer. A project
 * with nbactions.xml is a Maven project, one with nbproject/ide-targets.xml a free-form project,
 * one whose j2ee.server.type is Tomcat or GlassFish (gfv...) a web project run with the "run" target
 * on that server; any other project runs its main.class with the "run" target of build.xml.
 */
public final class ProfileProjectAction implements ActionListener {
    // One runner, so every session goes through the same ZendeNo connection.
    static final ProfilingRunner RUNNER = new ProfilingRunner();

    private final Project project;

    public ProfileProjectAction(Project project) {
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FileObject dir = project.getProjectDirectory();
        String name = dir.getName();
        Properties properties = new Properties();
        if (dir.getFileObject("nbactions.xml") != null) {
            properties.setProperty("zendeno.mavenProject", "true");
            RUNNER.runProfiled(null, name, properties, project, new Properties(), null);
        }
        else if (dir.getFileObject("nbproject/ide-targets.xml") != null) {
            properties.setProperty("zendeno.freeformProject", "true");
            RUNNER.runProfiled(null, name, properties, project, new Properties(), new String[] {"profile-zendeno"});
        }
        else {
            Properties projectProperties = loadProperties(dir.getFileObject("nbproject/project.properties"));
            // A web project keeps its server's type in project.properties and its home in private.properties.
            String serverType = projectProperties.getProperty("j2ee.server.type", "");
            if (serverType.equals("Tomcat") || serverType.startsWith("gfv")) {
                String kind = serverType.equals("Tomcat") ? "tomcat" : "glassfish";
                String home = loadProperties(dir.getFileObject("nbproject/private/private.properties")).getProperty("j2ee.server.home");
                properties.setProperty("zendeno.serverType", kind);
                if (home != null) properties.setProperty("zendeno." + kind + "Home", home);
                RUNNER.runProfiled(null, name, properties, project, new Properties(), new String[] {"run"});
                return;
            }
            String mainClass = projectProperties.getProperty("main.class");
            FileObject source = mainClass == null ? null : findSource(dir, projectProperties, mainClass);
            if (source == null) {
                ZendeNoModule.error("No main class source found for the project \"" + name + "\".");
                return;
            }
            try {
                RUNNER.runProfiled(DataObject.find(source), name, properties, project, projectProperties, new String[] {"run"});
            } catch (IOException ex) {
                ZendeNoModule.error(ex.getMessage());
            }
        }
    }

    private static Properties loadProperties(FileObject file) {
        Properties properties = new Properties();
        if (file != null) {
            try (InputStream in = file.getInputStream()) {
                properties.load(in);
            } catch (IOException ignore) {
            }
        }
        return properties;
    }

    private static FileObject findSource(FileObject dir, Properties projectProperties, String mainClass) {
        return dir.getFileObject(projectProperties.getProperty("src.dir", "src") + "/" + mainClass.replace('.', '/') + ".java");
    }
}
