/*
 * Unchecked exception whose message, in Italian, names the missing child and its parent.
 */
package it.ap.poolball.view.xml;

public final class XmlNodeNotFoundException extends RuntimeException {
  public XmlNodeNotFoundException(String parent, String child) {
      super("Nodo \'" + child + "\' non trovato sotto \'" + parent + "\'");
  }
}
