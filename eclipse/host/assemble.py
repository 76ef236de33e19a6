#!/usr/bin/env python3
"""Assembles the Eclipse IDE in target/eclipse from the jars Maven copied to target/bundles: wraps the few
plain jars as bundles, names every bundle plugins/<symbolic name>_<version>.jar and writes config.ini."""
import glob, os, re, shutil, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
SRC, OUT = os.path.join(HERE, 'target/bundles'), os.path.join(HERE, 'target/eclipse')
# start levels as in the SDK's bundles.info; the feedback core and ui start at once so that their
# StartupMonitors see the application running
START = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start',
         'com.ibm.support.feedback.core': '@start', 'com.ibm.support.feedback.ui': '@start'}


def headers(text):
    text = re.sub(r'\r?\n ', '', text.replace('\r\n', '\n'))
    return dict(l.split(':', 1) for l in text.split('\n') if ':' in l)


def manifest(fields):
    lines = []
    for key, value in fields:
        line = (key + ': ' + value).encode()
        lines.append(line[:70])
        lines += [b' ' + line[i:i + 69] for i in range(70, len(line), 69)]
    return b'\n'.join(lines) + b'\n\n'


def clauses(value):
    return re.findall(r'(?:[^,"]|"[^"]*")+', value)


def wrap(bsn, version, jars, extra):
    """Merges plain jars into one bundle that exports all their packages."""
    if not jars:
        return
    out = os.path.join(SRC, bsn + '.jar')
    entries, packages = {}, set()
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for name in z.namelist():
                if not name.startswith('META-INF/') and not name.endswith('/'):
                    entries[name] = z.read(name)
                    if name.endswith('.class'):
                        packages.add(os.path.dirname(name).replace('/', '.'))
        os.remove(jar)
    exports = ','.join(p + ';version="' + version + '"' for p in sorted(packages))
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr('META-INF/MANIFEST.MF', manifest([('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'),
            ('Bundle-SymbolicName', bsn), ('Bundle-Version', version), ('Export-Package', exports)] + extra))
        for name, data in entries.items():
            z.writestr(name, data)


def optional_imports(jar, prefixes):
    """Makes the imports of packages that no bundle here exports optional (as Orbit's build of the jar has them)."""
    with zipfile.ZipFile(jar) as z:
        items = [(i, z.read(i.filename)) for i in z.infolist()]
        fields = []
        for key, value in headers(z.read('META-INF/MANIFEST.MF').decode()).items():
            value = value.strip()
            if key == 'Import-Package':
                value = ','.join(c + ';resolution:=optional' if c.strip().startswith(prefixes) and 'resolution:=' not in c else c
                                 for c in clauses(value))
            fields.append((key, value))
    with zipfile.ZipFile(jar, 'w', zipfile.ZIP_DEFLATED) as z:
        for info, data in items:
            z.writestr(info, manifest(fields) if info.filename == 'META-INF/MANIFEST.MF' else data)


def main():
    wrap('org.w3c.css.sac', '1.3.0', glob.glob(SRC + '/xml-apis-ext-*.jar'), [])
    wrap('org.apache.batik.css', '1.17.0', glob.glob(SRC + '/batik-*.jar') + glob.glob(SRC + '/xmlgraphics-commons-*.jar'),
         [('Import-Package', 'org.w3c.css.sac;version="1.3.0",org.w3c.css.sac.helpers;version="1.3.0"'),
          ('DynamicImport-Package', '*')])
    for jar in glob.glob(SRC + '/commons-jxpath-*.jar'):
        optional_imports(jar, ('javax.servlet', 'org.apache.commons.beanutils', 'org.jdom'))
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(OUT + '/plugins')
    os.makedirs(OUT + '/configuration')
    bundles = []
    for jar in sorted(glob.glob(SRC + '/*.jar')):
        with zipfile.ZipFile(jar) as z:
            h = headers(z.read('META-INF/MANIFEST.MF').decode())
        if 'Bundle-SymbolicName' not in h:
            continue
        bsn = h['Bundle-SymbolicName'].split(';')[0].strip()
        shutil.copy(jar, '%s/plugins/%s_%s.jar' % (OUT, bsn, h['Bundle-Version'].strip()))
        if bsn not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
            bundles.append(bsn + START.get(bsn, ''))
    with open(OUT + '/configuration/config.ini', 'w') as f:
        f.write('osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n'
                % ','.join(bundles))
    shutil.rmtree(SRC)  # Maven copies afresh next time, so no stale jar stays
    print('assembled %d bundles in %s' % (len(bundles), OUT))


main()
