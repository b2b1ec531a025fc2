/*
 * Stand-in for the module manager's application interface: a marker the app's Application
 * implements so the modules can be handed it.
 */
package cn.gz3create.module_manage;

public interface IModuleApplication {
}
