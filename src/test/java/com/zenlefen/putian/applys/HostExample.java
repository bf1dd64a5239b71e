package com.zenlefen.putian.applys;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host example (see Host): makes the calls of the file named by -Dcalls, one a line.
 * Run: mvn -q test -Dtest=HostExample -Dcalls=examples/calls.txt [-Dapks=FOLDER]
 */
public class HostExample extends Host {
    @Test
    public void runCalls() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                call(line);
            }
        }
    }
}
