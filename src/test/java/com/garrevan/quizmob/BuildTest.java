/*
 * Checks two things after a build. Each id that aapt wrote to target/R.txt must equal the matching
 * field in the compiled R class, with exactly one R.txt line per public entry in public.xml. Every
 * public method on a JavaScript bridge class must also carry @JavascriptInterface so the pages can
 * call it.
 */
package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.webkit.JavascriptInterface;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

/** The resources that aapt built keep R.java's ids, and the pages can reach every bridge method. */
public class BuildTest extends AppTest {
	@Test
	public void aaptIdsMatchTheCommittedR() throws Exception {
		int checked = 0;
		for (String line : Files.readAllLines(new File("target/R.txt").toPath())) {
			// Each line is split on spaces: fields 1, 2 and 3 are the R inner class, the field
			// name and the id, which Integer.decode reads with its hex prefix.
			String[] f = line.split(" ");
			assertEquals(line, Integer.decode(f[3]).intValue(), Class.forName("com.garrevan.quizmob.R$" + f[1]).getField(f[2]).getInt(null));
			checked++;
		}
		// The number of checked lines must equal the count of lines in public.xml that contain
		// '<public '.
		assertEquals(new File("src/main/res/values/public.xml").toPath().toString(), checked, Files.readAllLines(new File("src/main/res/values/public.xml").toPath()).stream().filter(l -> l.contains("<public ")).count());
	}

	@Test
	public void everyBridgeMethodIsVisibleToPages() throws Exception {
		int bridges = 0;
		for (String name : new File("target/classes/com/garrevan/quizmob").list()) {
			// Matches inner classes whose names start with JavaScriptMethods, such as
			// QuizOpenActivity$JavaScriptMethodsQuiz, along with the shared JavaScriptInterface.
			if (name.matches("\\w+\\$JavaScriptMethods\\w*\\.class|JavaScriptInterface\\.class")) {
				Class<?> bridge = Class.forName("com.garrevan.quizmob." + name.replace(".class", ""));
				for (Method method : bridge.getDeclaredMethods()) {
					if (Modifier.isPublic(method.getModifiers())) {
						assertNotNull(bridge.getName() + "." + method.getName(), method.getAnnotation(JavascriptInterface.class));
						bridges++;
					}
				}
			}
		}
		// The total of public bridge methods must be exactly 53, so adding or removing one means
		// updating this count.
		assertEquals(53, bridges);
	}
}
