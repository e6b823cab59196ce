// The Android part of the Maven build (generate-sources):
//  1. stages the adopted sources (adopt/*.txt) into target/adopted-src,
//  2. puts every AAR's classes on the class path and filters its res/ for Debian's aapt 1,
//  3. links the app's and the libraries' resources with aapt into target/app.ap_ and writes the
//     app's R plus small R classes for the library packages.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def user = session.userProperties
def prop = { String k -> user.getProperty(k) ?: project.properties.getProperty(k) }

// ---- 1. staging -------------------------------------------------------------------------------
def srcRoot = new File(base, 'src/main/java').toPath()
def staged = new File(target, 'adopted-src')
staged.deleteDir()
staged.mkdirs()
def patterns = []
new File(base, 'adopt').listFiles()?.findAll { it.name.endsWith('.txt') }?.sort()?.each { f ->
    f.eachLine { l -> l = l.replaceAll(/#.*/, '').trim(); if (l) patterns << l }
}
prop('adopt.extra')?.split(',')?.each { if (it.trim()) patterns << it.trim() }
boolean wholeTree = prop('adopt.all') != null && prop('adopt.all') != 'false'
// a pattern that starts with '!' leaves its files out
def matchers = patterns.findAll { !it.startsWith('!') }.collect { FileSystems.default.getPathMatcher('glob:' + it) }
def excluded = patterns.findAll { it.startsWith('!') }.collect { FileSystems.default.getPathMatcher('glob:' + it.substring(1)) }
int count = 0
Files.walk(srcRoot).filter { Files.isRegularFile(it) }.forEach { p ->
    def rel = srcRoot.relativize(p)
    // pieces of split classes (A.2.kt ...) are left out of the whole tree: they redeclare A
    boolean piece = rel.fileName.toString() ==~ /.+\.\d+\.kt/
    if ((wholeTree && !piece) || (matchers.any { it.matches(rel) } && !excluded.any { it.matches(rel) })) {
        def out = staged.toPath().resolve(rel.toString())
        Files.createDirectories(out.parent)
        Files.copy(p, out)
        count++
    }
}
log.info("adopted sources: $count" + (wholeTree ? " (whole tree)" : ""))
project.addCompileSourceRoot(new File(base, 'stubs/libs').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

// ---- 2. AARs ------------------------------------------------------------------------------------
def aarDir = new File(target, 'aar')
def aars = project.artifacts.findAll { it.type == 'aar' }
def stamp = new File(aarDir, 'libs.txt')
def listing = aars.collect { it.file.path }.join('\n')
boolean fresh = !(stamp.exists() && stamp.text == listing)
int api = (prop('android.frameworkApi') ?: '29') as int
def frameworkRes = prop('android.frameworkRes')

// attrs that the framework-res aapt links against knows
def frameworkAttrs = new File(aarDir, 'framework-attrs.txt')
if (fresh) {
    aarDir.deleteDir()
    aarDir.mkdirs()
    def dump = ['aapt', 'dump', 'resources', frameworkRes].execute()
    def names = new TreeSet()
    dump.inputStream.eachLine { l -> def m = l =~ /android:attr\/(\w+)/; if (m.find()) names << m.group(1) }
    dump.waitFor()
    frameworkAttrs.text = names.join('\n')
}
def knownAttrs = frameworkAttrs.readLines() as Set
def empty = new File(aarDir, 'empty')
empty.mkdirs()
def libs = []      // [dir, package]
def macros = [:]
aars.each { a ->
    def dir = new File(aarDir, "${a.groupId}_${a.artifactId}")
    if (fresh) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.directory) return
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        def extra = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }
        if (extra) {
            def classes = new File(dir, 'classes')
            ([new File(dir, 'classes.jar')] + extra).findAll { it.exists() }.each { j ->
                def z = new ZipFile(j)
                z.entries().each { e ->
                    if (e.directory) return
                    def out = new File(classes, e.name)
                    out.parentFile.mkdirs()
                    out.bytes = z.getInputStream(e).bytes
                }
                z.close()
            }
        }
    }
    def classesDir = new File(dir, 'classes')
    def jar = new File(dir, 'classes.jar')
    a.file = classesDir.exists() ? classesDir : (jar.exists() ? jar : empty)
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    libs << [dir: dir, pkg: pkg]
}

// res filter: rewrites that aapt 1 needs for res that aapt2 built
def removedStyleables = []   // [styleable, attr]
if (fresh) {
    libs.each { lib ->
        def res = new File(lib.dir, 'res')
        if (!res.exists()) return
        res.eachDir { d ->
            def m = d.name =~ /-v(\d+)(-|$)/
            if (m.find() && (m.group(1) as int) > api) d.deleteDir()
        }
        res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8')
            t.findAll(/(?s)<macro name="([^"]+)">(.*?)<\/macro>/) { all, n, v -> macros[n] = v.trim() }
        }
    }
    def expand = { String v -> 10.times { v = v.replaceAll(/@macro\/([\w.]+)/) { all, n -> macros[n] ?: all } }; v }
    libs.each { lib ->
        def res = new File(lib.dir, 'res')
        if (!res.exists()) return
        res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8')
            def o = t
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/<dimen name="([^"]+)">([-\d.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            t = t.replaceAll(/<attr([^>]*?name="android:[^"]+"[^>]*?)>/) { all, body -> '<attr' + body.replaceAll(/\s+format="[^"]*"/, '') + '>' }
            t = t.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
            if (t.contains('@macro/')) t = expand(t)
            if (f.parentFile.name.startsWith('layout')) t = t.replace('"@id/', '"@+id/')
            if (t.contains('<declare-styleable')) {
                t = t.replaceAll(/(?s)(<declare-styleable name="([^"]+)"[^>]*>)(.*?)(<\/declare-styleable>)/) { all, open, sname, body, close ->
                    body = body.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { a2, an ->
                        if (knownAttrs.contains(an)) return a2
                        removedStyleables << [sname, an]
                        ''
                    }
                    open + body + close
                }
            }
            if (t != o) f.setText(t, 'UTF-8')
        }
    }
    new File(aarDir, 'styleable-aliases.txt').text = removedStyleables.unique().collect { it.join(' ') }.join('\n')
    stamp.text = listing
}
def aliases = new File(aarDir, 'styleable-aliases.txt').readLines().findAll { it }.collect { it.split(' ') }

// ---- 3. aapt ------------------------------------------------------------------------------------
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir()
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', frameworkRes, '-J', rDir.path, '-F', new File(target, 'app.ap_').path]
if (new File(base, 'src/main/res').exists()) cmd += ['-S', new File(base, 'src/main/res').path]
libs.each { if (new File(it.dir, 'res').exists()) cmd += ['-S', new File(it.dir, 'res').path] }
if (new File(base, 'src/main/assets').exists()) cmd += ['-A', new File(base, 'src/main/assets').path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) {
    throw new RuntimeException('aapt failed:\n' + err)
}
def appPkg = prop('android.package')
def rFile = new File(rDir, appPkg.replace('.', '/') + '/R.java')
def r = rFile.getText('UTF-8').replace('public static final class', 'public static class')
if (aliases) {
    def extraFields = aliases.collect { pair ->
        def (s, an) = pair
        def m = r =~ /public static final int ${s}_${an} = (\d+);/
        m.find() ? "        public static final int ${s}_android_${an} = ${m.group(1)};" : null
    }.findAll { it }
    r = r.replaceFirst(/public static class styleable \{/, 'public static class styleable {\n' + extraFields.join('\n'))
}
rFile.setText(r, 'UTF-8')
def types = (r =~ /public static class (\w+) \{/).collect { it[1] }
libs.collect { it.pkg }.findAll { it && it != appPkg }.unique().each { pkg ->
    def f = new File(rDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = "package ${pkg};\n\npublic final class R {\n" +
        types.collect { "    public static class ${it} extends ${appPkg}.R.${it} {}\n" }.join('') + "}\n"
}
project.addCompileSourceRoot(rDir.path)
