/*
 * Tests which type and method JavaNavigator settles on for a NavigationCommand. The project, type
 * and method doubles answer only the calls their handlers name and return null for any other.
 * navigate wraps a real navigator, records each name the project's findType is asked for in
 * typesAsked, and captures every method that matchesMethod accepts.
 */
package com.zendeno.integrations.eclipse.bundle

import com.zendeno.integrations.commands.NavigationCommand
import org.eclipse.jdt.core.IJavaProject
import org.eclipse.jdt.core.IMethod
import org.eclipse.jdt.core.IType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

/**
 * The type and method JavaNavigator settles on, with JDT's Signature and test doubles of the
 * project, type and methods. Opening the editor needs the workbench and is not reached.
 */
class JavaNavigatorTest {

    /**
     * Collects the qualified names passed to findType. JUnit 5 creates a fresh instance per test
     * method, so each test starts with an empty list.
     */
    private val typesAsked = ArrayList<String>()

    /**
     * Parameter types use JDT source-signature form, as "I" for int and "QString;" for an
     * unresolved String.
     */
    private fun method(name: String, vararg parameterTypes: String): IMethod = double { m, _ ->
        when (m) {
            "getElementName" -> name
            "getParameterTypes" -> arrayOf(*parameterTypes)
            else -> null
        }
    }

    private fun type(name: String, vararg methods: IMethod): IType = double { m, _ ->
        when (m) {
            "getElementName" -> name
            "getMethods" -> arrayOf(*methods)
            else -> null
        }
    }

    // The method the navigator picks is the last one matchesMethod accepts: the loops stop there.
    private fun navigate(type: IType, className: String, methodName: String?, signature: String?): IMethod? {
        // findType hands back the given type for whatever name is asked and records its first
        // argument.
        val project = double<IJavaProject> { m, args -> if (m == "findType") type.also { typesAsked.add(args[0] as String) } else null }
        var picked: IMethod? = null
        val navigator = object : JavaNavigator(arrayOf(project)) {
            override fun matchesMethod(command: NavigationCommand, type: IType, method: IMethod) =
                super.matchesMethod(command, type, method).also { if (it) picked = method }
        }
        // The first argument "a" ends up as the package of the looked-up name, as the expected
        // "a.Outer.Inner" shows.
        navigator.navigateTo(NavigationCommand("a", className, -1, true, methodName, null, signature, "s", false))
        // Null when matchesMethod accepted no method.
        return picked
    }

    private val byInt = method("area", "I")
    private val byString = method("area", "QString;")
    private val byEntries = method("area", "[QEntry;")
    private val shapes = type("Shapes", byInt, byString, byEntries)

    @Test
    fun overloadsAreToldApartByTheirParameterTypes() {
        // The JVM descriptor (Ljava/lang/String;) matches the source form QString; by simple name,
        // so byString wins over byInt and byEntries.
        assertSame(byString, navigate(shapes, "Shapes", "area", "(Ljava/lang/String;)D"))
        // Map$Entry[] matches [QEntry; through the last segment of the nested name, with the array
        // dimension kept.
        assertSame(byEntries, navigate(shapes, "Shapes", "area", "([Ljava/util/Map\$Entry;)D"))
    }

    @Test
    fun nestedAndAnonymousClassesAreLookedUpByTheirSourceName() {
        navigate(shapes, "Outer\$Inner", null, null)
        navigate(shapes, "Outer\$Inner\$1", "run", "()V")
        // Both class names give "a.Outer.Inner": the $ becomes a dot, and the numeric anonymous
        // segment $1 is dropped.
        assertEquals(listOf("a.Outer.Inner", "a.Outer.Inner"), typesAsked)
    }

    @Test
    fun constructorsMatchByTheTypeName() {
        val byCount = method("Inner", "I")
        val inner = type("Inner", method("run"), method("Inner"), byCount)
        // <init> with (I)V skips run and the no-argument Inner and takes the Inner with one int
        // parameter.
        assertSame(byCount, navigate(inner, "Outer\$Inner", "<init>", "(I)V"))
    }

    @Test
    fun withoutSignatureTheFirstMethodOfTheNameIsTaken() {
        // An empty signature takes byInt, the first "area" in getMethods order.
        assertSame(byInt, navigate(shapes, "Shapes", "area", ""))
        // No method named perimeter, so nothing is picked.
        assertNull(navigate(shapes, "Shapes", "perimeter", ""))
    }
}
