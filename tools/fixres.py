#!/usr/bin/env python3
"""Patches copies of library res/ folders (target/aar-res/*) so that Debian's aapt v1, linking
against the API 29 framework-res.apk, accepts them. Writes the extra declarations it needs into
target/aar-res/_compat. Usage: fixres.py <aar-res dir> <framework-res.apk>"""
import os, re, shutil, subprocess, sys

root, framework = sys.argv[1], sys.argv[2]
dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
known = set(re.findall(r'android:([a-z]+/[A-Za-z0-9_.]+)', dump))   # e.g. attr/lStar is absent
stats = dict(dropped_dirs=0, macros=0, ids=0, fractions=0, local_attrs=0, dropped_attrs=0, forward_ids=0)
libs = [os.path.join(root, d) for d in sorted(os.listdir(root)) if d != '_compat']

# 1. folders for API > 29
for lib in libs:
    for d in os.listdir(lib):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(lib, d)); stats['dropped_dirs'] += 1

xml_files = [os.path.join(dp, f) for lib in libs for dp, _, fs in os.walk(lib) for f in fs if f.endswith('.xml')]
texts = {p: open(p, encoding='utf-8').read() for p in xml_files}

# 2. <macro> (aapt2 only): collect, inline, delete
macros = {}
for p, t in texts.items():
    for name, val in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
        macros[name] = val.strip()
def inline(v, depth=0):
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: inline(macros[m.group(1)], depth + 1), v) if depth < 10 else v
for p, t in texts.items():
    n = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', t, flags=re.S)
    n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: (stats.__setitem__('macros', stats['macros'] + 1), inline(macros[m.group(1)]))[1], n)
    texts[p] = n

local_attrs, ids = {}, set()
def fix_values(t):
    # 3. <id name="x"/> shorthand
    t, k = re.subn(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t); stats['ids'] += k
    # 6. percentage dimens are fractions
    t, k = re.subn(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
    stats['fractions'] += k
    # 4. and 5. android: attrs inside declare-styleable
    def styleable(m):
        body = m.group(0)
        def attr(a):
            tag = a.group(0)
            name = re.search(r'name="android:([A-Za-z0-9_]+)"', tag).group(1)
            fmt = re.search(r'format="([^"]*)"', tag)
            tag = re.sub(r'\s*format="[^"]*"', '', tag)
            if 'attr/' + name in known:
                return tag
            local_attrs['android_' + name] = fmt.group(1) if fmt else local_attrs.get('android_' + name, 'reference|color|dimension|float|integer|string|boolean')
            stats['local_attrs'] += 1
            return tag.replace('name="android:', 'name="android_')
        return re.sub(r'<attr\s[^>]*name="android:[A-Za-z0-9_]+"[^>]*>', attr, body)
    t = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, t, flags=re.S)
    # 8. style items on unknown android attrs
    def item(m):
        if 'attr/' + m.group(1) in known: return m.group(0)
        stats['dropped_attrs'] += 1; return ''
    t = re.sub(r'<item name="android:([A-Za-z0-9_]+)"[^>]*>.*?</item>', item, t, flags=re.S)
    t = re.sub(r'<item name="android:([A-Za-z0-9_]+)"[^>]*/>', item, t)
    return t

for p, t in texts.items():
    if os.path.basename(os.path.dirname(p)).startswith('values'):
        t = fix_values(t)
    else:
        # 8. XML attributes on unknown android attrs
        def xattr(m):
            if 'attr/' + m.group(1) in known: return m.group(0)
            stats['dropped_attrs'] += 1; return ''
        t = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', xattr, t)
    # 7. forward @id/ references
    ids.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', t))
    if t != open(p, encoding='utf-8').read():
        open(p, 'w', encoding='utf-8').write(t)

comp = os.path.join(root, '_compat', 'values'); os.makedirs(comp, exist_ok=True)
stats['forward_ids'] = len(ids)
with open(os.path.join(comp, 'compat_attrs.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for a, fmt in sorted(local_attrs.items()):
        f.write('  <attr name="%s" format="%s"/>\n' % (a, fmt))
    for i in sorted(ids):
        f.write('  <item type="id" name="%s"/>\n' % i)
    f.write('</resources>\n')
print('fixres:', ', '.join('%s=%d' % kv for kv in stats.items()))
