/*
 * Callback contract with a single no-argument, no-result notification method.
 */
package vn.com.renvalin.Configuration;

public interface IUserConfig {
    void userHasBeenConfigApplication();
}
