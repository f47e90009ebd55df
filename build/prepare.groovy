// Prepares the Android parts of the Maven build (run by gmavenplus in `initialize`):
// 1. unpacks each AAR dependency (those built on the old support library first rewritten to androidx by Jetifier)
//    and puts its classes.jar on the class path;
// 2. compiles against a copy of android-all without the Kotlin 1.9 module files that Kotlin 1.7 rejects;
// 3. links src/main/res with the AARs' resources through Debian's aapt, writing R.java, the resource APK and,
//    from each AAR's R.txt, the library R classes with this link's ids;
// 4. writes Robolectric's test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry

// copies the entries of a zip that keep(name) accepts, into a folder or (out ending in .jar) a new zip
def copyZip = { File src, File out, Closure keep ->
    def zip = new ZipFile(src)
    def jar = out.name.endsWith('.jar') ? new ZipOutputStream(new FileOutputStream(out)) : null
    zip.entries().each { e ->
        if (!keep(e.name)) return
        if (jar) {
            jar.putNextEntry(new ZipEntry(e.name))
            if (!e.directory) jar << zip.getInputStream(e)
            jar.closeEntry()
        } else if (!e.directory) {
            def f = new File(out, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << zip.getInputStream(e) }
        }
    }
    jar?.close()
    zip.close()
}

def target = new File(project.build.directory)
def aars = new File(target, 'aars')
aars.mkdirs()
def resDirs = []
def libs = [:]
def onClasspath = new DefaultArtifactHandler('aar')
onClasspath.addedToClasspath = true
onClasspath.language = 'java'

// aapt v1 reads resources written for aapt2 only after these rewrites
def fixRes = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.getText('UTF-8')
        def o = t
        if (f.parentFile.name.startsWith('values')) {
            t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
            t = t.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
            t = t.replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item type="dimen" name="$1" format="fraction">$2</item>')
        } else if (f.parentFile.name.startsWith('layout')) {
            t = t.replace('"@id/', '"@+id/')
        }
        if (t != o) f.write(t, 'UTF-8')
    }
}

// true when the AAR's classes refer to the old support library (android.support.*)
def usesSupportLibrary = { File aar ->
    def zip = new ZipFile(aar)
    def jar = new java.util.zip.ZipInputStream(zip.getInputStream(zip.getEntry('classes.jar')))
    def found = false
    for (def e = jar.nextEntry; e != null && !found; e = jar.nextEntry) {
        found = e.name.endsWith('.class') && !e.name.startsWith('android/support/') &&
                new String(jar.readAllBytes(), 'ISO-8859-1').contains('Landroid/support/')
    }
    zip.close()
    found
}

project.artifacts.each { a ->
    if (a.type == 'aar') {
        def dir = new File(aars, "${a.groupId}-${a.artifactId}-${a.version}")
        if (!new File(dir, 'classes.jar').exists()) {
            def aar = a.file
            if (!a.groupId.startsWith('androidx.') && usesSupportLibrary(aar)) {
                aar = new File(aars, "${a.artifactId}-${a.version}-jetified.aar")
                Processor.getField('Companion').get(null).createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
                        .transform2([new FileMapping(a.file, aar)] as Set, true, false)
            }
            copyZip(aar, dir) { true }
            if (new File(dir, 'res').exists()) fixRes(new File(dir, 'res'))
        }
        a.artifactHandler = onClasspath
        a.file = new File(dir, 'classes.jar')
        if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
        def rtxt = new File(dir, 'R.txt')
        def pkg = (new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
        if (rtxt.exists() && rtxt.length() > 0) libs[pkg] = rtxt.readLines()
    } else if (a.artifactId == 'android-all') {
        def stripped = new File(target, 'android-all-stripped.jar')
        if (!stripped.exists()) {
            copyZip(a.file, stripped) { !(it ==~ /META-INF\/[^\/]*\.kotlin_module/) }
        }
        a.file = stripped
    }
}

def cp = project.artifacts.findAll { it.scope in ['compile', 'provided'] }.collect { it.file.path }.join(':')
new File(target, 'cp.txt').text = cp

def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def res = new File(project.basedir, 'src/main/res')
def genR = new File(project.properties['gen.r'])
if (!manifest.exists() || !res.exists()) return
genR.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', res.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', genR.path, '-F', apk.path, '--output-text-symbols', target.path]
def proc = cmd.execute()
def out = new StringBuffer()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)

// library R classes: each library's names, with the ids of this link
def ids = [:]
new File(target, 'R.txt').eachLine { l ->
    def p = l.split(' ', 4)
    ids[p[1] + ' ' + p[2]] = [p[0], p[3]]
}
libs['com.winterpei'] = ['int id image 0']
libs.each { pkg, lines ->
    def byType = [:].withDefault { [] }
    lines.each { l ->
        def p = l.split(' ', 4)
        def v = ids[p[1] + ' ' + p[2]]
        if (v) byType[p[1]] << "    public static final ${v[0]} ${p[2]} = ${v[1]};"
    }
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    byType.each { type, fields -> sb << "  public static final class ${type} {\n" << fields.join('\n') << "\n  }\n" }
    sb << "}\n"
    def f = new File(genR, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.write(sb.toString(), 'UTF-8')
}

def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=com.melvira.www\n"
