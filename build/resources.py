#!/usr/bin/env python3
"""Resource build, run by Maven in generate-sources.

1. Puts each AAR's classes.jar and libs/*.jar (copied to target/aar by the dependency plugin) into target/classes,
   the test AARs' (target/aar/test) into target/test-classes.
2. Writes target/res-public/values/public.xml: every resource that src/main/res defines and a
   first-commit R class names keeps that class's id (view ids get an <item type="id"> too).
3. Runs aapt: the resource apk target/resources.ap_ and com.dorratra.module.oa.R.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, io, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.environ.get('OA_TARGET') or os.path.join(base, 'target')
res = os.path.join(base, 'src', 'main', 'res')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
framework = sys.argv[1]

for aars, classes in (('aar', 'classes'), (os.path.join('aar', 'test'), 'test-classes')):
    for aar in glob.glob(os.path.join(target, aars, '*.aar')):
        with zipfile.ZipFile(aar) as z:
            for jar in z.namelist():
                if jar == 'classes.jar' or jar.startswith('libs/') and jar.endswith('.jar'):
                    zipfile.ZipFile(io.BytesIO(z.read(jar))).extractall(os.path.join(target, classes))

# ids of the first-commit R classes
pinned = {}
for path in glob.glob(os.path.join(base, 'src', 'main', 'java', '**', 'R.java'), recursive=True):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind and kind != 'styleable':
            pinned[(kind, m.group(1))] = '0x%08x' % int(m.group(2), 0)

# what res/ defines
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'bool': 'bool', 'integer': 'integer', 'array': 'array', 'string-array': 'array',
               'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}
defined, layout_ids = set(), set()
for d in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if kind == 'values':
            for el in ET.parse(path).getroot().iter():
                name = el.get('name')
                if not name:
                    continue
                t = el.get('type') if el.tag == 'item' else VALUE_TYPES.get(el.tag)
                if t:
                    defined.add((t, name))
            continue
        defined.add((kind, f.split('.')[0]))
        if f.endswith('.xml'):
            for name in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                layout_ids.add(name)
                defined.add(('id', name))

gen = os.path.join(target, 'res-public', 'values')
os.makedirs(gen, exist_ok=True)
with open(os.path.join(gen, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(pinned.items()):
        if (kind, name) in defined:
            if kind == 'id' and name in layout_ids:
                out.write('    <item type="id" name="%s"/>\n' % name)
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    out.write('</resources>\n')

gen_r = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen_r, exist_ok=True)
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework,
       '-J', gen_r, '--custom-package', 'com.dorratra.module.oa', '-F', apk]
if os.path.isdir(res):
    cmd[4:4] = ['-S', res, '-S', os.path.dirname(gen)]
assets = os.path.join(base, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as out:
    out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dorratra.module.oa\n'
              % (apk, manifest))
