package com.zenvania.shellserver;

public class ShellServerMain {
    /**
     * The package name of the app that started the shell server; "" until set.
     */
    public static String PKG_NAME = "";
}
