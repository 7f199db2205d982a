/*
 * Routes every request to an annotated controller method. init scans the configured jar once to
 * fill the path-to-controller map and build one shared instance per singleton class, and every
 * request then only reads these maps. Each HTTP verb hands off to processRequest. processRequest
 * gathers parameters, session attributes and uploaded files into a fresh ServletEntity, checks the
 * session role, invokes the controller and applies its session changes. It then forwards,
 * redirects or writes JSON according to the returned model, answering 403 for a refused role and
 * 500 for any other failure.
 */
package eriq.flamework.servlet;

import eriq.flamework.annotations.Authenticate;
import eriq.flamework.annotations.URLMapping;
import eriq.flamework.exceptions.ForbiddenException;
import eriq.flamework.model.ModelMethod;
import eriq.flamework.model.ModelRedirect;
import eriq.flamework.model.ModelRest;
import eriq.flamework.model.ModelView;
import eriq.flamework.utils.Constantes;
import eriq.flamework.utils.JSONUtils;
import eriq.flamework.utils.URLUtils;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.MultipartConfig;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.Part;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

@MultipartConfig
public class FrontServlet extends HttpServlet{
    private ServletEntity servletEntity;
    /**
     * Maps a URLMapping value, such as "login", to the class declaring it; built in init and only
     * read afterwards.
     */
    private HashMap<String, Class> urlMapping;
    /**
     * One instance per class annotated with Singleton, shared by all requests, so those
     * controllers receive concurrent calls.
     */
    private HashMap<Class, Object> singletonClasses;

    public HashMap<Class, Object> getSingletonClasses() {
        return singletonClasses;
    }
    public void setSingletonClasses(HashMap<Class, Object> singletonClasses) {
        this.singletonClasses = singletonClasses;
    }
    public ServletEntity getServletEntity() {
        return servletEntity;
    }
    public void setServletEntity(ServletEntity servletEntity) {
        this.servletEntity = servletEntity;
    }
    public HashMap<String, Class> getUrlMapping() {
        return urlMapping;
    }
    public void setUrlMapping(HashMap<String, Class> urlMapping) {
        this.urlMapping = urlMapping;
    }

    @Override
    public void init() throws ServletException {
        this.setServletEntity(new ServletEntity());
        this.getServletEntity().setContextPath(this.getServletContext());
        // The jar sits at /<webinf>/<lib>/<jar>, each part taken from an init parameter; values
        // WEB-INF, lib and app.jar give /WEB-INF/lib/app.jar, which getRealPath turns into a file
        // system path.
        String webInfLib=this.getInitParameter(Constantes.WEBINF_PARAM)+"/"+this.getInitParameter(Constantes.LIB_PARAM);
        String jarPath=this.getServletContext().getRealPath("/"+webInfLib+"/"+this.getInitParameter(Constantes.JAR_PARAM));
        try{                            
            Class[] allClasses=URLUtils.getAllClassInJar(jarPath);
            this.setUrlMapping(URLUtils.getAllDoClass(allClasses));
            this.setSingletonClasses(URLUtils.getAllSingletonClass(allClasses));
        }
        catch(Exception e){
            // Any scan or instantiation failure stops the servlet from starting.
            throw new ServletException(e);
        }
    }

    private void processRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception{
        // A new entity per request, so controllers never see another request's data.
        ServletEntity entity=new ServletEntity();
        entity.setContextPath(this.getServletContext());
        //Recuperation des donnees de la requete
        Enumeration<String> params=req.getParameterNames();
        while(params.hasMoreElements()){
            String nextElem=params.nextElement();
            // getParameter keeps only the first value of a repeated parameter.
            entity.getData().put(nextElem, req.getParameter(nextElem));
        }
        //Recuperation des donnees de la session
        HttpSession session=req.getSession();
        // The session fetched above is created when none exists; its attributes are copied as a
        // snapshot, and the controller changes the live session only through its returned model.
        Enumeration<String> sess=session.getAttributeNames();
        while(sess.hasMoreElements()){
            String nextElem=sess.nextElement();
            entity.getSession().put(nextElem, session.getAttribute(nextElem));            
        }
        //Recuperation des fichiers envoyes
        String contentType=req.getContentType();
        // getParts is called only for multipart bodies, as the container rejects it for other
        // content types.
        if((contentType!=null)&&(contentType.startsWith(Constantes.MULTIPART_REQCONTENT))){
            for(Part part: req.getParts()){
                String submittedName=part.getSubmittedFileName();
                //Les champs simples et les champs fichier vides n'ont pas de fichier a enregistrer
                if(submittedName==null||submittedName.isEmpty()){
                    continue;
                }
                //Chaque fichier a son propre dossier dans le repertoire temporaire de l'application: aucun n'en ecrase un autre
                File folder=Files.createTempDirectory(((File) this.getServletContext().getAttribute(ServletContext.TEMPDIR)).toPath(), "upload").toFile();
                //Seul le nom du fichier est garde, sans le chemin envoye par le client
                File file=new File(folder, new File(submittedName).getName());
                //Copie des octets tels quels
                try(InputStream reader=part.getInputStream()){
                    // Files.copy refuses an existing target, which cannot occur in the new folder.
                    Files.copy(reader, file.toPath());
                    // Keyed by the form field name; the value is the saved copy on disk.
                    entity.getFiles().put(part.getName(), file);       
                }
            }
        }
        // Appel de la methode du controller               
        String servletPath=req.getServletPath().substring(1);
        // "/login" is looked up as "login", matching how URLMapping values are written.
        Class doClass=this.getUrlMapping().get(servletPath);
        //Aucun controller pour cette url
        if(doClass==null){
            // Unmapped paths answer 404 before any role check.
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Not null for a mapped path: the class was registered because one of its declared methods
        // carries this value.
        Method modelMethod=URLUtils.getMethodAnnotedWith(doClass, URLMapping.class, Constantes.URLMAPPING_FIELD, servletPath);
        // Traitement des donnees pour l'authentification
        Object role=session.getAttribute(Constantes.SESSION_ROLEATTRIBUTE);
        Annotation auth=modelMethod.getAnnotation(Authenticate.class);
        // A method without Authenticate is open to all; otherwise the role must equal a listed
        // name, else ForbiddenException yields 403.
        boolean isPermitted=URLUtils.checkIfAuthorized(role, auth);
        if(!isPermitted){
            throw new ForbiddenException(Constantes.ROLE_NOTPERMITTED, String.valueOf(role));
        }
        Object target=null;
        // Non-singletons need a public no-argument constructor and get a fresh object per request.
        boolean isSingleton=this.getSingletonClasses().containsKey(doClass);
        if(isSingleton){
            target=this.getSingletonClasses().get(doClass);
        }
        else{
            target=doClass.getConstructor().newInstance();
        }
        // The method must take the entity as its only argument and return a non-null ModelMethod;
        // otherwise the request ends with 500.
        ModelMethod model=(ModelMethod) modelMethod.invoke(target, entity);
        //Traitement des donnees des attributs session        
        if(!model.isToInvalidate()){
            //Donnees a supprimer de la session
            for(String s:model.getSessionEntity().getToRemove()){
                // Removals run before additions, so a name both removed and set ends up holding
                // the new value.
                session.removeAttribute(s);
            }
            //Donnees a enregistrer dans la session
            for(Map.Entry<String, Object> entry:model.getSessionEntity().getData().entrySet()){
                session.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        else{
            // Invalidating discards every pending removal and addition.
            session.invalidate();
        }
        //Type de la methode retourner par le controller/model et son traitement
        if(model instanceof ModelView view){
            // View data becomes request attributes so the forwarded page can read them.
            for(Map.Entry<String, Object> entry:view.getData().entrySet()){
                req.setAttribute(entry.getKey(), entry.getValue());
            }                
            RequestDispatcher dispat=req.getRequestDispatcher(view.getView());
            dispat.forward(req, resp);
        }
        else if(model instanceof ModelRedirect){
            // Relative to the application: context path "/app" and url "home" give "/app/home".
            resp.sendRedirect(req.getContextPath()+"/"+((ModelRedirect) model).getUrl());
        }
        else if(model instanceof ModelRest){
            // Set before getWriter, since a writer already obtained keeps its encoding.
            resp.setCharacterEncoding("UTF-8");
            PrintWriter write=resp.getWriter();
            resp.setContentType("application/json");
            // A model of any other type leaves the response empty.
            write.print(JSONUtils.makeJson(((ModelRest)model).getData()));
        }
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            // Only ForbiddenException maps to 403 with its message; anything else is logged and
            // answered with 500.
            this.processRequest(req, resp);
        }
        catch(ForbiddenException e){
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch(Exception e){
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            // Same handling as doDelete.
            this.processRequest(req, resp);
        }
        catch(ForbiddenException e){
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch(Exception e){
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
           // Same handling as doDelete.
           this.processRequest(req, resp);
        }
        catch(ForbiddenException e){
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch(Exception e){
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            // Same handling as doDelete.
            this.processRequest(req, resp);
        }
        catch(ForbiddenException e){
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        }
        catch(Exception e){
            e.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

}
