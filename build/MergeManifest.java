/*
 * Merges library manifests into an app manifest: args[0] is the app manifest, args[1] the output
 * file, and every later argument a library manifest. A namespace-aware parse lets android:name be
 * read through NS. A set of "tag:name" keys is seeded from the app and grown by add, and it is
 * shared across all libraries. An element whose key is already present is not copied again; its
 * children are merged into the existing one instead. The result is written out with a default
 * Transformer.
 */
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Merges the libraries' permissions and application components into the app's manifest, as Gradle would. */
public class MergeManifest {
    static final String NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(new File(args[0]));
        Element root = app.getDocumentElement();
        String pkg = root.getAttribute("package");
        // Library permissions are inserted just before this element, so they sit ahead of the
        // application block.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Set<String> names = new HashSet<>();
        collect(root, names);
        // Starts at index 2 because indexes 0 and 1 are the input and output paths.
        for (int i = 2; i < args.length; i++) {
            Document lib = f.newDocumentBuilder().parse(new File(args[i]));
            // Scans direct children of the library root only.
            for (Node n = lib.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals("uses-permission")) {
                    add(app, root, application, (Element) n, names, pkg);
                }
            }
            NodeList apps = lib.getElementsByTagName("application");
            // A library without an application element contributes only its permissions.
            if (apps.getLength() == 0) continue;
            for (Node n = apps.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) add(app, application, null, (Element) n, names, pkg);
            }
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(new File(args[1])));
    }

    /**
     * Keys every descendant of e that has android:name; for example, an activity named "a.Main"
     * gives "activity:a.Main". Elements without the attribute are not keyed.
     */
    static void collect(Element e, Set<String> names) {
        NodeList all = e.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element c = (Element) all.item(i);
            if (c.hasAttributeNS(NS, "name")) names.add(c.getTagName() + ":" + c.getAttributeNS(NS, "name"));
        }
    }

    static void add(Document app, Element parent, Element before, Element e, Set<String> names, String pkg) {
        // The placeholder is resolved before the key is built, so with package "a.b" a library's
        // "${applicationId}.provider" and the app's resolved "a.b.provider" both give
        // "provider:a.b.provider".
        String name = e.getAttributeNS(NS, "name").replace("${applicationId}", pkg);
        // Set.add returns false for a key already seen, which selects the merge branch.
        if (!names.add(e.getTagName() + ":" + name)) {
            // The same component in several libraries (Firebase's discovery service): merge its children.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) add(app, same(parent, e.getTagName(), name), null, (Element) n, names, pkg);
            }
            return;
        }
        // importNode copies the whole subtree into the app document. The NodeList taken from it is
        // live and covers every descendant, and the copy's own attributes are fixed as well.
        Element copy = (Element) app.importNode(e, true);
        NodeList all = copy.getElementsByTagName("*");
        fix(copy, pkg);
        for (int i = 0; i < all.getLength(); i++) fix((Element) all.item(i), pkg);
        // With a null before, insertBefore appends at the end of parent.
        parent.insertBefore(copy, before);
    }

    /**
     * Looks only at direct children of parent. When none matches both tag and name, it returns
     * parent itself, so the children are merged one level up.
     */
    static Element same(Element parent, String tag, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)
                    && ((Element) n).getAttributeNS(NS, "name").equals(name)) return (Element) n;
        }
        return parent;
    }

    static void fix(Element e, String pkg) {
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            a.setNodeValue(a.getNodeValue().replace("${applicationId}", pkg));
        }
    }
}
