/*
 * On the first call, builds a Tomcat NamingContext holding java:comp/env and binds one pooled data
 * source for each Resource element of the example's context.xml; every later caller gets that same
 * root. Each element's attributes pass unchanged to the pool factory as properties, and its
 * slash-separated name is walked into nested subcontexts through subcontext. The method is
 * synchronized, so concurrent first lookups build the tree only once.
 */
package com.ralvovel.nms.example;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.naming.NamingContext;
import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Serves java:comp/env to tests that run outside Tomcat, with the data sources that the example's
 * META-INF/context.xml declares, built by the same factory Tomcat uses.
 */
public class TestContextFactory implements InitialContextFactory {

    /**
     * Shared by every InitialContext the JVM creates through this factory; set only after the
     * whole tree is built.
     */
    private static Context root;

    @Override
    public synchronized Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        // The environment argument is ignored, and the first successful build is reused.
        if (null == root) {
            NamingContext context = new NamingContext(new Hashtable<String, Object>(), "test");
            Context env = context.createSubcontext("java:comp").createSubcontext("env");
            try {
                NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new File(ExampleServer.WEBAPP, "META-INF/context.xml")).getElementsByTagName("Resource");
                for (int i = 0; i < resources.getLength(); i++) {
                    NamedNodeMap attributes = resources.item(i).getAttributes();
                    Properties properties = new Properties();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        properties.setProperty(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                    }
                    String[] name = ((Element) resources.item(i)).getAttribute("name").split("/");
                    Context parent = env;
                    // A name such as a/b/c walks subcontexts a and b, then binds c inside b.
                    for (int j = 0; j < name.length - 1; j++) {
                        parent = subcontext(parent, name[j]);
                    }
                    parent.bind(name[name.length - 1], new DataSourceFactory().createDataSource(properties));
                }
            } catch (Exception ex) {
                // On failure root stays null, so the next lookup parses the file again from the
                // start.
                throw (NamingException) new NamingException(ex.getMessage()).initCause(ex);
            }
            root = context;
        }
        return root;
    }

    /**
     * Reuses a subcontext that an earlier resource made, so resources sharing a prefix share one
     * node; any lookup failure leads to creation.
     */
    private static Context subcontext(Context parent, String name) throws NamingException {
        try {
            return (Context) parent.lookup(name);
        } catch (NamingException ex) {
            return parent.createSubcontext(name);
        }
    }
}
