#!/usr/bin/env python3
"""Makes src/main/assets/spatialreference.cfg: an SQLite file with the table spatial_ref_sys
(srid, auth_name, auth_srid, ref_sys_name, proj4text, srtext) for the coordinate systems the app
offers (WGS84, Web Mercator, CGCS2000, Xian 80 and Beijing 54 with their Gauss-Kruger zones),
taken from the EPSG lists of proj4j-epsg in the local Maven repository.

    python3 scripts/make_spatialreference.py [path/to/proj4j-epsg.jar]
"""
import glob, os, re, sqlite3, sys, zipfile

SRIDS = [4326, 3857, 4490, 4610, 4214] + list(range(4491, 4555)) + list(range(2327, 2443)) \
    + list(range(2401, 2443)) + list(range(21413, 21424)) + list(range(21453, 21464))

jar = sys.argv[1] if len(sys.argv) > 1 else sorted(glob.glob(os.path.expanduser(
    '~/.m2/repository/org/locationtech/proj4j/proj4j-epsg/*/proj4j-epsg-*.jar')))[-1]
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'spatialreference.cfg')

with zipfile.ZipFile(jar) as z:
    epsg = z.read('proj4/nad/epsg').decode('latin-1')
    wkt = z.read('proj4/wkt/epsg.properties').decode('latin-1')

names, proj4 = {}, {}
last = None
for line in epsg.splitlines():
    if line.startswith('#'):
        last = line[1:].strip()
        continue
    m = re.match(r'<(\d+)>\s*(.*?)\s*<>', line)
    if m:
        proj4[int(m.group(1))] = m.group(2)
        names[int(m.group(1))] = last
wkts = {}
for line in wkt.splitlines():
    m = re.match(r'(\d+)=(.*)', line)
    if m:
        wkts[int(m.group(1))] = m.group(2).replace('\\:', ':').replace('\\=', '=')

if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute('CREATE TABLE spatial_ref_sys (srid INTEGER NOT NULL PRIMARY KEY, auth_name TEXT NOT NULL, '
           'auth_srid INTEGER NOT NULL, ref_sys_name TEXT, proj4text TEXT NOT NULL, srtext TEXT)')
for srid in sorted(set(SRIDS)):
    if srid in proj4:
        db.execute('INSERT INTO spatial_ref_sys VALUES (?, ?, ?, ?, ?, ?)',
                   (srid, 'epsg', srid, names.get(srid), proj4[srid], wkts.get(srid)))
db.commit()
print(out, db.execute('SELECT count(*) FROM spatial_ref_sys').fetchone()[0], 'rows')
db.execute('VACUUM')
db.close()
