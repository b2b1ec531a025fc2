/*
 * Stand-in for the ad module's simple native-express template: no ad is drawn here, so the
 * template holds nothing.
 */
package cn.gz3create.module_ad.template;

public class NativeExpress2TemplateSimple {
}
