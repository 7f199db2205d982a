/*
 * Example endpoints that use each response type. hello.do forwards to a JSP, and login.do and
 * logout.do add or remove the session role and then redirect. admin.do returns that role as JSON
 * only for the admin role, close.do asks for the whole session to be invalidated, and upload.do
 * reports on a sent file. Session changes travel on the returned ModelRedirect rather than being
 * applied here.
 */
package eriq.flamework.example;

import eriq.flamework.annotations.Authenticate;
import eriq.flamework.annotations.Controller;
import eriq.flamework.annotations.URLMapping;
import eriq.flamework.model.ModelRedirect;
import eriq.flamework.model.ModelRest;
import eriq.flamework.model.ModelView;
import eriq.flamework.servlet.ServletEntity;

import java.io.File;
import java.nio.file.Files;

/**
 * Example controller: a view, the session role, an admin page and an upload
 */
@Controller
public class UserController {
    @URLMapping("hello.do")
    public ModelView hello(ServletEntity entity) {
        ModelView view = new ModelView();
        view.setView("/hello.jsp");
        // Request parameters arrive as strings, and a missing name puts null.
        view.getData().put("name", entity.getData().get("name"));
        return view;
    }

    @URLMapping("login.do")
    public ModelRedirect login(ServletEntity entity) {
        ModelRedirect redirect = new ModelRedirect();
        // The role is copied from the request parameter into the session through the redirect, and
        // admin.do then reads it from entity.getSession().
        redirect.getSessionEntity().getData().put("role", entity.getData().get("role"));
        redirect.setUrl("admin.do");
        return redirect;
    }

    @Authenticate({"admin"})
    @URLMapping("admin.do")
    public ModelRest admin(ServletEntity entity) {
        ModelRest rest = new ModelRest();
        rest.getData().put("role", entity.getSession().get("role"));
        return rest;
    }

    @URLMapping("logout.do")
    public ModelRedirect logout(ServletEntity entity) {
        ModelRedirect redirect = new ModelRedirect();
        redirect.getSessionEntity().getToRemove().add("role");
        redirect.setUrl("hello.do");
        return redirect;
    }

    @URLMapping("close.do")
    public ModelRedirect close(ServletEntity entity) {
        ModelRedirect redirect = new ModelRedirect();
        redirect.setToInvalidate(true);
        redirect.setUrl("hello.do");
        return redirect;
    }

    @URLMapping("upload.do")
    public ModelRest upload(ServletEntity entity) throws Exception {
        // With no part named file this is null and the method throws; the tests expect a 500 for
        // that case.
        File file = entity.getFiles().get("file");
        ModelRest rest = new ModelRest();
        rest.getData().put("name", file.getName());
        rest.getData().put("path", file.getPath());
        rest.getData().put("size", Files.size(file.toPath()));
        rest.getData().put("comment", entity.getData().get("comment"));
        return rest;
    }
}
