/*
 * HTMLDocument with pass-through constructors plus two methods that only print a notice and leave
 * the document unchanged.
 */
import javax.lang.model.element.Element;
import javax.print.attribute.AttributeSet;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class MyHTMLDocument extends HTMLDocument {
public MyHTMLDocument(AbstractDocument.Content c,StyleSheet styles) {
  super(c,styles);
}
public MyHTMLDocument(StyleSheet styles) {
  super(styles);
}
public MyHTMLDocument() {
  super();
}
public void replaceAttributes(Element e,AttributeSet a,HTML.Tag tag) {
  System.out.println("MyHTMLDocument.replaceAttributes not yet implemented");
}
/**
 * Declares BadLocationException but never throws it; callers still have to handle it.
 */
public void removeElements(Element e,int index,int count) throws BadLocationException {
  System.out.println("MyHTMLDocument.removeElements not yet implemented");
}
}
