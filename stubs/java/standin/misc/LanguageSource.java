// Stand-in for an unidentified shrunk library class that keeps its getLanguage() by name; FactoryLambda kind 4
// only calls that member.
package standin.misc;

public interface LanguageSource {
    String getLanguage();
}
