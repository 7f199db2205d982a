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
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.MultipartConfig;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.Part;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

@MultipartConfig
public class FrontServlet extends HttpServlet{
    private ServletEntity servletEntity;
    private HashMap<String, Class> urlMapping;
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
        String webInfLib=this.getInitParameter(Constantes.WEBINF_PARAM)+"/"+this.getInitParameter(Constantes.LIB_PARAM);
        String jarPath=this.getServletContext().getRealPath("/"+webInfLib+"/"+this.getInitParameter(Constantes.JAR_PARAM));
        try{                            
            Class[] allClasses=URLUtils.getAllClassInJar(jarPath);
            this.setUrlMapping(URLUtils.getAllDoClass(allClasses));
            this.setSingletonClasses(URLUtils.getAllSingletonClass(allClasses));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void processRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception{
        ServletEntity entity=new ServletEntity();
        entity.setContextPath(this.getServletContext());
        //Recuperation des donnees de la requete
        Enumeration<String> params=req.getParameterNames();
        while(params.hasMoreElements()){
            String nextElem=params.nextElement();
            entity.getData().put(nextElem, req.getParameter(nextElem));
        }
        //Recuperation des donnees de la session
        HttpSession session=req.getSession();
        Enumeration<String> sess=session.getAttributeNames();
        while(sess.hasMoreElements()){
            String nextElem=sess.nextElement();
            entity.getSession().put(nextElem, session.getAttribute(nextElem));            
        }
        //Recuperation des fichiers envoyes
        String contentType=req.getContentType();
        if((contentType!=null)&&(contentType.startsWith(Constantes.MULTIPART_REQCONTENT))){
            for(Part part: req.getParts()){
                String submittedName=part.getSubmittedFileName();
                //Les champs simples et les champs fichier vides n'ont pas de fichier a enregistrer
                if(submittedName==null||submittedName.isEmpty()){
                    continue;
                }
                //Seul le nom du fichier est garde, sans le chemin envoye par le client
                File file=new File(new File(submittedName).getName());
                Scanner reader=new Scanner(part.getInputStream());
                BufferedWriter bwriter=new BufferedWriter(new FileWriter(file));
                try{
                    while(reader.hasNextLine()){
                        bwriter.append(reader.nextLine()).append('\n');
                    }
                    entity.getFiles().put(part.getName(), file);       
                }
                finally{
                    bwriter.close();
                    reader.close();
                }
            }
        }
        // Appel de la methode du controller               
        String servletPath=req.getServletPath().substring(1);
        Class doClass=this.getUrlMapping().get(servletPath);
        Method modelMethod=URLUtils.getMethodAnnotedWith(doClass, URLMapping.class, Constantes.URLMAPPING_FIELD, servletPath);
        // Traitement des donnees pour l'authentification
        HttpSession reqsession=req.getSession();
        Object role=reqsession.getAttribute(Constantes.SESSION_ROLEATTRIBUTE);
        Annotation auth=modelMethod.getAnnotation(Authenticate.class);
        boolean isPermitted=URLUtils.checkIfAuthorized(role, auth);
        if(!isPermitted){
            throw new ForbiddenException(Constantes.ROLE_NOTPERMITTED, String.valueOf(role));
        }
        Object target=null;
        boolean isSingleton=this.getSingletonClasses().containsKey(doClass);
        if(isSingleton){
            target=this.getSingletonClasses().get(doClass);
        }
        else{
            target=doClass.getConstructor().newInstance();
        }
        ModelMethod model=(ModelMethod) modelMethod.invoke(target, entity);
        //Traitement des donnees des attributs session        
        if(!model.isToInvalidate()){
            //Donnees a supprimer de la session
            for(String s:model.getSessionEntity().getToRemove()){
                reqsession.removeAttribute(s);
            }
            //Donnees a enregistrer dans la session
            for(Map.Entry<String, Object> entry:model.getSessionEntity().getData().entrySet()){
                reqsession.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        else{
            reqsession.invalidate();
        }
        //Type de la methode retourner par le controller/model et son traitement
        if(model instanceof ModelView view){
            for(Map.Entry<String, Object> entry:view.getData().entrySet()){
                req.setAttribute(entry.getKey(), entry.getValue());
            }                
            RequestDispatcher dispat=req.getRequestDispatcher(view.getView());
            dispat.forward(req, resp);
        }
        else if(model instanceof ModelRedirect){
            resp.sendRedirect(req.getContextPath()+"/"+((ModelRedirect) model).getUrl());
        }
        else if(model instanceof ModelRest){
            PrintWriter write=resp.getWriter();
            resp.setContentType("application/json");
            write.print(JSONUtils.makeJson(((ModelRest)model).getData()));
        }
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            this.processRequest(req, resp);
        }
        catch(Exception e){
            e.printStackTrace(resp.getWriter());
        }
    }
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            this.processRequest(req, resp);
        }
        catch(Exception e){
            e.printStackTrace(resp.getWriter());
        }
    }
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
           this.processRequest(req, resp);
        }
        catch(Exception e){
            e.printStackTrace(resp.getWriter());
        }
    }
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try{
            this.processRequest(req, resp);
        }
        catch(Exception e){
            e.printStackTrace(resp.getWriter());
        }
    }

}
