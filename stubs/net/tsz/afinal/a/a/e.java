// Stand-in for net.tsz.afinal.annotation.sqlite.Table as the obfuscated afinal jar names it
// (net.tsz.afinal.a.a.e, not served): the table name of an entity class; a() = name.
package net.tsz.afinal.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface e {
	String a();
}
